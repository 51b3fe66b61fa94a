/*
 * Stand-in for the tracking server that NetworkingManager calls, which can't be had here. It keeps
 * everything in memory, seeded from data.json beside it: one user, one group of devices, each with
 * a protocol and positions given as [minutes before the server started, lat, lng, speed in km/h].
 * Its endpoints are named after NetworkingManager's methods; it listens on this machine only, on
 * the port given to it (0 for a free one).
 */
package trackingserver

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class TrackingServer(port: Int = 0, dataFile: File = File("stubs/server/data.json")) {

    private class User(val username: String, val password: String)
    private class SeedDevice(val id: Int, val name: String, val protocol: String, val positions: List<List<Double>>)
    private class Seed(val user: User, val group: String, val devices: List<SeedDevice>)
    private class Position(val time: Long, val lat: Double, val lng: Double, val speed: Double) {
        val moving get() = speed > 0
    }
    private class Refusal(val code: Int, message: String) : Exception(message)

    private val gson = Gson()
    private val seed = gson.fromJson(dataFile.readText(), Seed::class.java)
    private val started = Date().time
    private val positions = seed.devices.associate { device ->
        device.id to device.positions.map { Position(started - (it[0] * 60_000).toLong(), it[1], it[2], it[3]) }
            .sortedBy { it.time }
    }
    private val minute = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
    private val second = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    private var apiHash: String? = null
    private var nextId = 1
    private val alerts = mutableListOf<Map<String, Any?>>()
    private val customEvents = mutableListOf<Map<String, Any?>>()
    private val geofences = mutableListOf<Map<String, Any?>>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = http.address.port

    init {
        http.createContext("/") { exchange ->
            val params = (parse(exchange.requestURI.rawQuery) + parse(exchange.requestBody.reader().readText()))
                .groupBy({ it.first }, { it.second })
            val (code, reply) = try {
                200 to answer(exchange.requestURI.path.trim('/'), params)
            } catch (e: Refusal) {
                e.code to mapOf("status" to 0, "message" to e.message)
            } catch (e: Exception) {
                400 to mapOf("status" to 0, "message" to e.toString())
            }
            val bytes = gson.toJson(reply).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        http.start()
    }

    fun stop() = http.stop(0)

    private fun parse(text: String?) = text.orEmpty().split('&').filter { it.isNotEmpty() }.map {
        val (key, value) = (it.split('=', limit = 2) + "").map { part -> URLDecoder.decode(part, "UTF-8") }
        key to value
    }

    private fun answer(call: String, params: Map<String, List<String>>): Any {
        fun param(name: String) = params[name]?.firstOrNull() ?: throw Refusal(400, "$name is missing")
        fun ids(name: String) = params[name].orEmpty().map { it.toInt() }
        val ok = mapOf("status" to 1)

        if (call == "login") {
            if (param("username") != seed.user.username || param("password") != seed.user.password) {
                throw Refusal(401, "Wrong username or password")
            }
            apiHash = UUID.randomUUID().toString()
            return mapOf("status" to 1, "user_api_hash" to apiHash)
        }
        if (apiHash == null || params["user_api_hash"]?.firstOrNull() != apiHash) throw Refusal(401, "Log in first")

        return when (call) {
            "devices" -> listOf(mapOf("id" to 1, "title" to seed.group, "items" to seed.devices.map {
                val last = positions.getValue(it.id).last()
                mapOf(
                    "id" to it.id, "name" to it.name, "lat" to last.lat, "lng" to last.lng,
                    "speed" to last.speed, "time" to second.format(last.time),
                    "device_data" to mapOf("traccar" to mapOf("protocol" to it.protocol))
                )
            }))
            "device_history" -> history(
                param("device_id").toInt(),
                param("from_date") + " " + param("from_time"),
                param("to_date") + " " + param("to_time")
            )
            "alerts" -> alerts
            "add_alert" -> {
                val events = JsonParser.parseString(param("events")).asJsonArray.map { it.asJsonObject["id"].asInt }
                if (param("type") == "custom" && events.any { id -> customEvents.none { it["id"] == id } }) {
                    throw Refusal(400, "No such custom event")
                }
                alerts += mapOf(
                    "id" to nextId++, "name" to param("name"), "type" to param("type"),
                    "devices" to ids("devices[]"), "geofences" to ids("geofences[]"),
                    "events" to events, "message" to param("message"),
                    "speed" to params["speed"]?.firstOrNull()?.toInt()
                )
                ok
            }
            "delete_alert" -> ok.also { remove(alerts, param("id"), "alert") }
            "custom_events_by_device" -> {
                val protocols = ids("devices[]").map { id -> seed.devices.first { it.id == id }.protocol }
                mapOf("customEvent" to mapOf("items" to customEvents.filter { it["protocol"] in protocols }))
            }
            "add_custom_event" -> {
                val event = mapOf(
                    "id" to nextId++, "value" to param("message"), "protocol" to param("protocol"),
                    "tag" to param("tag"), "tag_value" to param("tag_value")
                )
                customEvents += event
                mapOf("status" to 1, "item" to event)
            }
            "geofences" -> mapOf("items" to mapOf("geofences" to geofences))
            "add_geofence" -> {
                geofences += mapOf(
                    "id" to nextId++, "name" to param("name"), "type" to param("type"),
                    "center" to param("center"), "radius" to param("radius").toDouble(),
                    "color" to param("color"), "polygon" to params["polygon[]"].orEmpty()
                )
                ok
            }
            "delete_geofence" -> ok.also { remove(geofences, param("id"), "geofence") }
            else -> throw Refusal(404, "No such call: $call")
        }
    }

    private fun remove(list: MutableList<Map<String, Any?>>, id: String, what: String) {
        if (!list.removeIf { it["id"] == id.toInt() }) throw Refusal(404, "No such $what")
    }

    /**
     * The device's positions from "yyyy-MM-dd HH:mm" to the end of the minute "to", in runs of
     * one status (1 moving, 2 stopped), with the distance and the time moving and stopped.
     */
    fun history(deviceId: Int, from: String, to: String): Map<String, Any> {
        val device = seed.devices.first { it.id == deviceId }
        val period = minute.parse(from).time..minute.parse(to).time + 59_999
        val points = positions.getValue(deviceId).filter { it.time in period }
        val runs = mutableListOf<MutableList<Position>>()
        points.forEach {
            if (runs.lastOrNull()?.first()?.moving == it.moving) runs.last().add(it) else runs.add(mutableListOf(it))
        }
        var move = 0L
        var stop = 0L
        runs.forEachIndexed { i, run ->
            val time = (runs.getOrNull(i + 1)?.first() ?: run.last()).time - run.first().time
            if (run.first().moving) move += time else stop += time
        }
        val metres = points.zipWithNext { a, b -> distance(a, b) }.sum()
        return mapOf(
            "device" to mapOf("id" to device.id, "name" to device.name),
            "distanceSum" to String.format(Locale.US, "%.2f km", metres / 1000),
            "moveDuration" to duration(move),
            "stopDuration" to duration(stop),
            "items" to runs.map { run ->
                mapOf("status" to if (run.first().moving) 1 else 2, "items" to run.map {
                    mapOf("lat" to it.lat, "lng" to it.lng, "time" to second.format(it.time), "speed" to it.speed)
                })
            },
            "images" to listOf(mapOf("id" to 1, "value" to "moving"), mapOf("id" to 2, "value" to "stopped"))
        )
    }

    private fun duration(millis: Long) = "${millis / 3_600_000}h ${millis / 60_000 % 60}min"

    private fun distance(a: Position, b: Position): Double {
        val h = sin(Math.toRadians(b.lat - a.lat) / 2).pow(2) +
            cos(Math.toRadians(a.lat)) * cos(Math.toRadians(b.lat)) * sin(Math.toRadians(b.lng - a.lng) / 2).pow(2)
        return 2 * 6_371_000 * asin(sqrt(h))
    }
}
