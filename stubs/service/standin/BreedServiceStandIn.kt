// Stand-in for the vision service's generateContent call, for the tests and the start command. It has
// no breed model: it decodes the posted image and answers, in the service's reply format, with the
// image's width and height and the prompt that it received.
package standin

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.Base64
import javax.imageio.ImageIO

object BreedServiceStandIn {
    /** Serves on the given port of this machine (0: any free one); the URL to use is `url(server)`. */
    fun start(port: Int): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        // Checks no API key, method or path: any request reaches this handler. The real service
        // rejects requests that lack a valid key.
        createContext("/") { exchange ->
            val parts = JSONObject(exchange.requestBody.readBytes().decodeToString())
                .getJSONArray("contents").getJSONObject(0).getJSONArray("parts")
            val prompt = parts.getJSONObject(0).getString("text")
            val data = parts.getJSONObject(1).getJSONObject("inline_data").getString("data")
            val image = ImageIO.read(Base64.getDecoder().decode(data).inputStream())
            val text = "Stand-in service, no breed model: a ${image.width}x${image.height} image, asked \"$prompt\""
            val part = JSONObject().put("text", text)
            val reply = JSONObject().put("candidates", JSONArray()
                .put(JSONObject().put("content", JSONObject().put("parts", JSONArray().put(part)))))
            val body = reply.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    fun url(server: HttpServer) = "http://127.0.0.1:${server.address.port}/v1beta/models/stand-in:generateContent"
}
