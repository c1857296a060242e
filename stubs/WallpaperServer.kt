// Stand-in for the wallpaper web service (WallpaperApiUrls' end points), which can't be had here: a
// small server on 127.0.0.1 that lists the images of a folder as WallpaperInfo JSON (recent: newest
// first, popular: most clicks and downloads first, random: shuffled), serves the images and counts
// clicks and downloads, answering ResponseMsg JSON.
// On its own (see README): stubs.WallpaperServerKt [folder, default stubs/images] [port, default 8080]
package stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.welnovan.jungkookwallpapers.models.ResponseMsg
import com.welnovan.jungkookwallpapers.models.WallpaperInfo
import com.welnovan.jungkookwallpapers.utils.WallpaperApiUrls
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class WallpaperServer(private val folder: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val clicks = ConcurrentHashMap<String, Int>()
    val downloads = ConcurrentHashMap<String, Int>()
    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun images() = folder.listFiles { _, name ->
        name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
    }!!.toList()

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val id = (exchange.requestURI.query ?: "").split("&").find { it.startsWith("Id=") }?.substring(3)
        val counts = { file: File -> (clicks[file.nameWithoutExtension] ?: 0) + (downloads[file.nameWithoutExtension] ?: 0) }
        val endPoint = { url: String -> "/" + url.substringBefore('?') }
        when (path) {
            endPoint(WallpaperApiUrls.recentEndPoint) ->
                sendList(exchange, images().sortedWith(compareByDescending<File> { it.lastModified() }.thenBy { it.name }))
            endPoint(WallpaperApiUrls.popularEndPoint) ->
                sendList(exchange, images().sortedWith(compareByDescending(counts).thenBy { it.name }))
            endPoint(WallpaperApiUrls.randomEndPoint) -> sendList(exchange, images().shuffled())
            endPoint(WallpaperApiUrls.countClickEndPoint) -> count(exchange, clicks, id)
            endPoint(WallpaperApiUrls.countDownloadEndPoint) -> count(exchange, downloads, id)
            else -> {
                val file = File(folder, path.removePrefix("/images/"))
                if (path.startsWith("/images/") && file in images()) {
                    send(exchange, file.readBytes(), if (file.name.endsWith(".png")) "image/png" else "image/jpeg")
                } else exchange.sendResponseHeaders(404, -1)
            }
        }
    }

    private fun sendList(exchange: HttpExchange, files: List<File>) {
        val list = files.map { file ->
            WallpaperInfo().apply {
                Id = file.nameWithoutExtension
                Preview_Url = baseUrl + "images/" + file.name
                Large_Url = Preview_Url
            }
        }
        send(exchange, Gson().toJson(list).toByteArray(), "application/json")
    }

    private fun count(exchange: HttpExchange, counts: ConcurrentHashMap<String, Int>, id: String?) {
        val message = ResponseMsg()
        if (images().any { it.nameWithoutExtension == id }) {
            message.Status = "Success"
            message.Message = "Count added."
            message.Data = counts.merge(id!!, 1, Int::plus).toString()
        } else {
            message.Status = "Failed"
            message.Message = "No wallpaper with Id $id."
        }
        send(exchange, Gson().toJson(message).toByteArray(), "application/json")
    }

    private fun send(exchange: HttpExchange, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }
}

fun main(args: Array<String>) {
    val server = WallpaperServer(File(args.getOrElse(0) { "stubs/images" }), args.getOrNull(1)?.toInt() ?: 8080).start()
    println("Wallpaper server on ${server.baseUrl}")
}
