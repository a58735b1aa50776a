package ru.pelrera.refresh.history;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.stub.BackendServer;

/** Test helper: the customer buys on the replacement server as from another device, to fill the histories. */
final class Shop {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private Shop() {
    }

    /** A checkout of one item that the bank accepts (saved card) or rejects. */
    static void payment(BackendServer server, boolean accepted) throws Exception {
        String id = call(server, "POST", "payments/", "{\"services\":[{\"service\":103,\"count\":1}],\"is_recurring\":" + accepted + "}")
                .get("id").getAsString();
        call(server, "GET", "payments/" + id + "/", null);
    }

    /** A coffee order at machine 1, paid with the saved card and poured, or left unpaid. */
    static void order(BackendServer server, boolean paid) throws Exception {
        String contact = call(server, "POST", "contacts/", "machine=1").get("id").getAsString();
        String id = call(server, "GET", "contacts/" + contact + "/", null).getAsJsonObject("order").get("id").getAsString();
        if (!paid) return;
        call(server, "POST", "orders/" + id + "/init_reccuring_payment/", "product=11");
        while (!call(server, "GET", "orders/" + id + "/", null).get("status").getAsString().equals("DONE")) {
            Thread.yield();
        }
    }

    private static JsonObject call(BackendServer server, String method, String path, String body) throws Exception {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + "api/v1/" + path)
                .header("Authorization", "Token " + server.tokenFor(TestBackend.CUSTOMER));
        if (body != null) {
            request.method(method, RequestBody.create(body, MediaType.get(body.startsWith("{")
                    ? "application/json" : "application/x-www-form-urlencoded")));
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
