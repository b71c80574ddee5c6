#!/usr/bin/env bash
# Maven's generate-sources step: the AARs' classes, R and the resource APK from Debian's aapt, Robolectric's
# test_config.properties, and the key pair of the backend replacement (stubs/host) with the trust store that the
# app's JVM is given (every name of stubs/hosts).
set -euo pipefail
target=$1
top=$(cd "$(dirname "$0")/.." && pwd)
main=$top/src/main
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/stubs"
res=()
packages=()
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
    if [ -f "$aar/classes.jar" ]; then (cd "$target/classes" && jar xf "$aar/classes.jar"); fi
    if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    if [ -n "$package" ]; then packages+=("$package"); fi
done
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$main/AndroidManifest.xml" \
    -S "$main/res" "${res[@]}" -A "$main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$main/assets
android_custom_package=com.torlerex
PROPERTIES
if [ ! -f "$target/stubs/truststore.jks" ]; then
    names=$(awk '{printf "%sdns:%s", (NR > 1 ? "," : ""), $2}' "$top/stubs/hosts")
    keytool -genkeypair -keystore "$target/stubs/server.jks" -storepass changeit -keypass changeit -alias backend \
        -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend -ext "SAN=$names" >/dev/null 2>&1
    keytool -exportcert -keystore "$target/stubs/server.jks" -storepass changeit -alias backend -file "$target/stubs/backend.cer" >/dev/null 2>&1
    keytool -importcert -noprompt -keystore "$target/stubs/truststore.jks" -storepass changeit -alias backend \
        -file "$target/stubs/backend.cer" >/dev/null 2>&1
fi
