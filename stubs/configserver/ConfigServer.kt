// Stand-in for the configuration server (config-server.example:8102, which a hosts file points at this machine):
// serves the configuration document from a file at api/configuration; 404 while the file is missing.
package configserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

object ConfigServer {
    fun start(file: File, port: Int = 8102): HttpServer =
        HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
            createContext("/api/configuration") { exchange ->
                val body = file.takeIf { it.isFile }?.readBytes()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
                body?.let { exchange.responseBody.write(it) }
                exchange.close()
            }
            start()
        }
}
