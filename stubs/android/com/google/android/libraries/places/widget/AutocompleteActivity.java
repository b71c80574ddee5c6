// Stand-in for the Places SDK's AutocompleteActivity, the place search screen: the host (a test, or
// the person at the start command's screen) gives its result, an Intent holding the chosen Place
// (see Autocomplete.getPlaceFromIntent).
package com.google.android.libraries.places.widget;

import android.app.Activity;

public class AutocompleteActivity extends Activity {
}
