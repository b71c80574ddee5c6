// Stand-in for the SvgLoader library: fetches an SVG image over HTTP(S) on a worker thread, draws it
// with AndroidSVG and shows it in an ImageView on the UI thread. A failed load leaves the view as it is.
package com.ahmadrosid.svgloader;

import android.app.Activity;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SvgLoader {

    private static final OkHttpClient client = new OkHttpClient();

    private Activity activity;

    private SvgLoader() {
    }

    public static SvgLoader pluck() {
        return new SvgLoader();
    }

    public SvgLoader with(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void load(final String url, final ImageView imageView) {
        new Thread() {
            @Override
            public void run() {
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final Picture picture = SVG.getFromInputStream(response.body().byteStream()).renderToPicture();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            imageView.setImageDrawable(new PictureDrawable(picture));
                        }
                    });
                } catch (IOException | SVGParseException | IllegalArgumentException e) {
                    Log.e("SvgLoader", "cannot load " + url, e);
                }
            }
        }.start();
    }
}
