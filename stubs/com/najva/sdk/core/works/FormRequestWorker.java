// Stand-in for the Najva push SDK's FormRequestWorker: a WorkManager job that sends one form request through OkHttp.
package com.najva.sdk.core.works;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the form fields (the builder's params plus every entry put into the builder's
 * preferences) to the url with the method, numbered as in Volley: 0 GET (fields in the query),
 * 1 POST, 2 PUT, 3 DELETE, 7 PATCH. A 2xx reply succeeds and a non-2xx reply fails, both with the
 * reply body under "response" in the output data; a network error asks for a retry.
 */
public class FormRequestWorker extends Worker {
    public static final String KEY_URL = "url";
    public static final String KEY_METHOD = "method";
    public static final String KEY_PARAM_NAMES = "param_names";
    public static final String KEY_PARAM_VALUES = "param_values";
    public static final String KEY_PREFERENCES = "preferences";
    public static final String KEY_RESPONSE = "response";

    private static final OkHttpClient client = new OkHttpClient();

    public FormRequestWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Data input = getInputData();
        String url = input.getString(KEY_URL);
        int method = input.getInt(KEY_METHOD, 0);

        Map<String, String> fields = new HashMap<>();
        String[] names = input.getStringArray(KEY_PARAM_NAMES);
        String[] values = input.getStringArray(KEY_PARAM_VALUES);
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                fields.put(names[i], values[i]);
            }
        }
        SharedPreferences preferences = getApplicationContext()
                .getSharedPreferences(input.getString(KEY_PREFERENCES), Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            fields.put(entry.getKey(), String.valueOf(entry.getValue()));
        }

        Request.Builder request = new Request.Builder();
        if (method == 0) {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                query.addQueryParameter(field.getKey(), field.getValue());
            }
            request.url(query.build()).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // A field without a value cannot be form-encoded.
                if (field.getValue() != null) {
                    form.add(field.getKey(), field.getValue());
                }
            }
            request.url(url).method(methodName(method), form.build());
        }

        try (Response response = client.newCall(request.build()).execute()) {
            String body = response.body().string();
            preferences.edit().clear().apply();
            Data output = new Data.Builder().putString(KEY_RESPONSE, body).build();
            return response.isSuccessful() ? Result.success(output) : Result.failure(output);
        } catch (IOException e) {
            return Result.retry();
        }
    }

    private static String methodName(int method) {
        switch (method) {
            case 2:
                return "PUT";
            case 3:
                return "DELETE";
            case 7:
                return "PATCH";
            default:
                return "POST";
        }
    }

    /** Collects one request; build() makes the work request, which is then enqueued by the caller. */
    public static class Builder {
        public String url;
        public int method;
        /** Fields put here are sent with the request, then cleared. Each builder has its own file. */
        public SharedPreferences preferences;

        private final String preferencesName;
        private HashMap<String, String> params = new HashMap<>();

        public Builder(Context context) {
            preferencesName = "form_request_" + UUID.randomUUID();
            preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        }

        public void setParams(HashMap<String, String> params) {
            this.params = params;
        }

        public OneTimeWorkRequest build() {
            String[] names = new String[params.size()];
            String[] values = new String[params.size()];
            int i = 0;
            for (Map.Entry<String, String> param : params.entrySet()) {
                names[i] = param.getKey();
                values[i] = param.getValue();
                i++;
            }
            Data input = new Data.Builder()
                    .putString(KEY_URL, url)
                    .putInt(KEY_METHOD, method)
                    .putStringArray(KEY_PARAM_NAMES, names)
                    .putStringArray(KEY_PARAM_VALUES, values)
                    .putString(KEY_PREFERENCES, preferencesName)
                    .build();
            return new OneTimeWorkRequest.Builder(FormRequestWorker.class).setInputData(input).build();
        }
    }
}
