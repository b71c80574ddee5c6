/*
 * Checks, without sending anything, the requests that the Api Retrofit interface builds for a
 * profile upload and for a file download. Retrofit.create returns a proxy whose methods give
 * Calls, and Call.request() turns each one into an OkHttp Request, so the test can assert on the
 * URL and body directly.
 */
package com.torlerex.webservice;

import org.junit.Test;

import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;

/** The Retrofit interface, which nothing in the app creates yet: its profile upload and its file download build their requests. */
public class ApiTest {

    @Test
    public void uploadAndDownload() {
        // Retrofit's builder requires the base URL to end with a slash, as this one does.
        Api api = new Retrofit.Builder().baseUrl("https://www.ridehub.example/").build().create(Api.class);
        Request upload = api.profileUp(Collections.singletonMap("name", RequestBody.create(MediaType.parse("text/plain"), "Asha")),
                MultipartBody.Part.createFormData("image", "me.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1}))).request();
        assertEquals("https://www.ridehub.example/api/update-profile", upload.url().toString());
        // One part comes from the single map entry and one from the image part, so the body holds
        // two.
        assertEquals(2, ((MultipartBody) upload.body()).size());
        String file = "https://www.ridehub.example/images/mini.png";
        // The test expects a full URL given as the argument to replace the base URL unchanged
        // rather than be appended to it.
        assertEquals(file, api.downloadFile(file).request().url().toString());
    }
}
