/*
 * Builds the ApiService used to talk to the server: an OkHttp client whose interceptor wraps every
 * response body so download progress can be reported, and Retrofit with JsonConverterFactory on
 * top. createService passes no listener, so bodies are still wrapped but progress goes nowhere.
 */
package tv.branerex.network;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

import retrofit2.Retrofit;

public class ApiClient {
    /**
     * Read once when the class loads, from the branerex.server system property, falling back to
     * the built-in default.
     */
    public static final String SERVER_URL = System.getProperty("branerex.server", "https://app.tvservice.example");
    private static Retrofit buildRetrofit(final ProgressListener listener) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // Добавляем слушателя скачивания файла
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // IOException is rethrown unchanged; any other Throwable from the chain is wrapped
                // in an IOException so the call fails as an I/O error.
                try {
                    Response originalResponse = chain.proceed(chain.request());

                    return originalResponse.newBuilder().body(
                            new ProgressResponseBody(originalResponse.body(), listener))
                            .build();
                } catch (Throwable t) {
                    if(t instanceof IOException)
                        throw t;

                    throw new IOException(t);
                }
            }
        });

        OkHttpClient client = httpClient.build();

        Retrofit.Builder builder = new Retrofit.Builder();

        // Регистрируем конвертор сетевых данных ответа.
        builder.baseUrl(SERVER_URL).client(client).addConverterFactory(JsonConverterFactory.create());

        return builder.build();
    }

    public static ApiService createService() {
        // Each call builds a new OkHttpClient and Retrofit instance.
        return buildRetrofit(null).create(ApiService.class);
    }

    public interface ProgressListener {
        void onProgress(long progress, long total, boolean done);
    }

    /**
     * Delegates length and type to the wrapped body and counts bytes as they are read from its
     * source.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        private final ProgressListener listener;
        private BufferedSource bufferedSource;
        ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
            this.responseBody = responseBody;
            this.listener = listener;
        }
        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;

                    if(listener != null)
                        listener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);

                    return bytesRead;
                }
            };
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public BufferedSource source() {
            // Built once and cached, so repeated source() calls share one buffer and one running
            // total.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
            }
            return bufferedSource;
        }
    }
}
