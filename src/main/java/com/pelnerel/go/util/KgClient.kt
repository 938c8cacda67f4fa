/*
 * Talks to one knowledge-graph host in two ways: SPARQL SELECT queries that are turned into node
 * and edge lists for drawing graphs, and JSON REST calls for feedback, votes, posts, replies,
 * complaints, notices and phone-plus-email-code login. All traffic goes through the single
 * `client`, whose interceptor and the `auth()` builder step add Basic credentials and, when
 * `IdentityStore` holds one, a session token. Graph results travel from `query` through `rows` and
 * the binding helpers into each graph builder. Each builder seeds a "center" node and links every
 * result row to it. The three graph builders suspend on `Dispatchers.IO`. The REST methods block
 * the calling thread and report failure as null, false, an empty collection or a false pair rather
 * than throwing.
 */
package com.pelnerel.go.util

import com.pelnerel.go.data.CommunityPost
import com.pelnerel.go.data.Feedback
import com.pelnerel.go.data.GraphEdge
import com.pelnerel.go.data.GraphNode
import com.pelnerel.go.data.LaborType
import com.pelnerel.go.data.NodeType
import com.pelnerel.go.data.PostReply
import com.pelnerel.go.data.UavPlatform
import com.pelnerel.go.data.UserNotice

import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/**
 * 知识图谱与社区接口客户端：SPARQL 查询与 REST 调用都经由 OkHttp。
 */
object KgClient {

    /**
     * `BASE` is the root for SPARQL endpoints, and a query path is built as BASE/endpoint/query,
     * so the default "ssg" endpoint ends in /ssg/query.
     */
    private const val BASE = "https://www.kg-host.example/kg"
    private const val USER = "kg_app"
    private const val PASS = "YOUR_KG_PASSWORD"
    /**
     * `NS` is bound to the `ssg:` prefix in `PREFIX`, while `DATA` is the namespace that
     * URL-encoded entity names are appended to when building subject IRIs.
     */
    private const val NS = "http://ontology-host.example/ontology#"
    private const val DATA = "http://ontology-host.example/data/"

    // 连接与读取超时；对本站且未带认证头的请求自动补上认证
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .addNetworkInterceptor { chain ->
            val req = chain.request()
            // The host is compared exactly, so only these two host names get credentials injected.
            // Any other host is passed through untouched.
            val host = req.url.host
            // A request that already has an Authorization header is left alone. This covers every
            // call built with `auth()` and also `query`, so SPARQL calls never get the token
            // header from here.
            if (req.header("Authorization") == null &&
                (host == "www.kg-host.example" || host == "kg-host.example")
            ) {
                chain.proceed(req.newBuilder().auth().build())
            } else {
                chain.proceed(req)
            }
        }
        .build()

    /**
     * Sets Basic credentials and adds the session token header only when `IdentityStore.token` is
     * non-null, so calls made before login go out with credentials alone.
     */
    private fun Request.Builder.auth(): Request.Builder {
        header("Authorization", Credentials.basic(USER, PASS))
        val token = IdentityStore.token
        if (token != null) {
            header("X-SSG-Token", token)
        }
        return this
    }

    /**
     * `URLEncoder` is form encoding and turns spaces into "+". Replacing them makes the result
     * usable inside an IRI path: "A B" becomes "A%20B".
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20")

    /**
     * Maps an IRI by its local name after the last '#'. For example, "...#SWEATSHOP" gives
     * SWEATSHOP, while null, an IRI without '#', or any unknown name falls back to FRIENDLY.
     */
    private fun laborTypeOf(iri: String?): LaborType =
        when (iri?.substringAfterLast('#')) {
            "HIGH_PAY" -> LaborType.HIGH_PAY
            "SWEATSHOP" -> LaborType.SWEATSHOP
            "LOW_PAY" -> LaborType.LOW_PAY
            else -> LaborType.FRIENDLY
        }

    /**
     * Runs a synchronous SPARQL POST and returns the parsed result document. It throws on a
     * non-2xx status or a missing body, and each graph builder turns that into a null result.
     */
    private fun query(sparql: String, endpoint: String = "ssg"): JSONObject {
        val body = sparql.toRequestBody("application/sparql-query".toMediaType())
        val req = Request.Builder()
            .url("$BASE/$endpoint/query")
            .header("Authorization", Credentials.basic(USER, PASS))
            .header("Accept", "application/sparql-results+json")
            .post(body)
            .build()
        // `use` closes the response on every path, including the throw for an unsuccessful status.
        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw RuntimeException("SPARQL HTTP ${resp.code}")
            return JSONObject(resp.body?.string() ?: throw RuntimeException("empty body"))
        }
    }

    /**
     * Returns the SPARQL `results.bindings` array as a list of row objects. It returns an empty
     * list when either level is absent, so callers simply build a graph with only the center node.
     */
    private fun rows(json: JSONObject): List<JSONObject> {
        val arr = json.optJSONObject("results")?.optJSONArray("bindings") ?: return emptyList()
        return (0 until arr.length()).map { arr.getJSONObject(it) }
    }

    /**
     * An unbound variable and a bound but empty value both come back as null, so callers can use
     * `?: continue` to skip rows.
     */
    private fun bindingValue(b: JSONObject, key: String): String? =
        b.optJSONObject(key)?.optString("value")?.takeIf { it.isNotEmpty() }

    /**
     * Parses the binding as an Int. A missing variable or non-integer text such as "3.5" yields 0,
     * which is also what "no disputes" looks like.
     */
    private fun bindingInt(b: JSONObject, key: String): Int =
        b.optJSONObject(key)?.optString("value")?.toIntOrNull() ?: 0

    // ---------- 企业关系图：某企业的一跳声明关系（代工/物流/经销/合作等）----------
    suspend fun enterpriseGraph(name: String): Pair<List<GraphNode>, List<GraphEdge>>? = withContext(Dispatchers.IO) {
        // The name is URL-encoded and appended to `DATA`, so the lookup only matches when the
        // stored subject IRI uses the same encoding.
        val iri = "$DATA${enc(name)}"
        val q = """
                $PREFIX
                SELECT ?dst ?dstLabel ?rel ?type ?disputes WHERE {
                  <$iri> ?rel ?dst .
                  ?rel rdfs:subPropertyOf ssg:hasRelation .
                  FILTER(?rel != ssg:hasRelation)
                  OPTIONAL { ?dst rdfs:label ?dstLabel }
                  OPTIONAL { ?dst ssg:laborType ?type }
                  OPTIONAL { ?dst ssg:laborDisputes ?disputes }
                }
            """.trimIndent()
        // Any failure, whether network, HTTP status or JSON parse, makes the whole call return
        // null rather than a partial graph.
        val json = try { query(q) } catch (e: Exception) { return@withContext null }

        val nodes = mutableListOf<GraphNode>()
        val edges = mutableListOf<GraphEdge>()
        // The center node uses the queried name both as its label and as its second text field,
        // and always gets FRIENDLY with 0 disputes, whatever the store says about it.
        nodes.add(GraphNode("center", name, 0, LaborType.FRIENDLY, name, 0, NodeType.ENTERPRISE))
        // `k` counts every row, including skipped ones, so ids like rel_0, rel_2 can have gaps.
        // Each row gets its own node, so a target reached by two relations appears twice.
        for ((k, b) in rows(json).withIndex()) {
            val dst = bindingValue(b, "dstLabel") ?: continue
            // The relation's local name is shown through `REL_LABEL`. For example, "oems" is shown
            // as "代工", and an unmapped name such as "supplies" is shown raw.
            val rel = bindingValue(b, "rel")?.substringAfterLast('#') ?: ""
            val label = REL_LABEL[rel] ?: rel
            val id = "rel_$k"
            nodes.add(GraphNode(id, dst, 1, laborTypeOf(bindingValue(b, "type")), dst, bindingInt(b, "disputes"), NodeType.ENTERPRISE))
            edges.add(GraphEdge("center", id, label))
        }
        nodes to edges
    }

    // ---------- 产品图：产品 → 组件 →（供应商）----------
    suspend fun productGraph(productName: String): Pair<List<GraphNode>, List<GraphEdge>>? = withContext(Dispatchers.IO) {
        // Same IRI construction as `enterpriseGraph`. The product must be a subject with
        // `ssg:hasComponent` triples, and components without an `rdfs:label` are dropped by the
        // query itself.
        val iri = "$DATA${enc(productName)}"
        val q = """
                $PREFIX
                SELECT ?comp ?compLabel ?type ?disputes ?sup ?supLabel WHERE {
                  <$iri> ssg:hasComponent ?comp .
                  ?comp rdfs:label ?compLabel .
                  OPTIONAL { ?comp ssg:laborType ?type }
                  OPTIONAL { ?comp ssg:laborDisputes ?disputes }
                  OPTIONAL { ?comp ssg:suppliedBy ?sup . ?sup rdfs:label ?supLabel }
                }
            """.trimIndent()
        val json = try { query(q) } catch (e: Exception) { return@withContext null }

        val nodes = mutableListOf<GraphNode>()
        val edges = mutableListOf<GraphEdge>()
        // The product center node passes null where enterprise nodes pass a name.
        nodes.add(GraphNode("center", productName, 0, LaborType.FRIENDLY, null, 0, NodeType.PRODUCT))
        // Maps a component's IRI, or its label when the IRI binding is missing, to the node id
        // made on its first row.
        val compIds = HashMap<String, String>()
        for ((k, b) in rows(json).withIndex()) {
            // `k` is the row index, so component and supplier ids stay unique even when rows are
            // merged.
            val comp = bindingValue(b, "compLabel") ?: continue
            val supLabel = bindingValue(b, "supLabel") // 可能缺省
            val type = laborTypeOf(bindingValue(b, "type"))
            val disputes = bindingInt(b, "disputes")
            // The component node carries the supplier name but 0 disputes. The dispute count goes
            // on the supplier node, which also inherits the component's labour type. A supplier
            // appearing in several rows gets one node per row.
            // A component with several suppliers comes in several rows: one node, from its first row.
            val cid = compIds.getOrPut(bindingValue(b, "comp") ?: comp) {
                nodes.add(GraphNode("comp_$k", comp, 1, type, supLabel, 0, NodeType.COMPONENT))
                edges.add(GraphEdge("center", "comp_$k", "构成"))
                "comp_$k"
            }
            // Rows without a supplier label still add or reuse the component node, but add no
            // supplier node or edge.
            if (supLabel != null) {
                val sid = "sup_$k"
                nodes.add(GraphNode(sid, supLabel, 2, type, supLabel, disputes, NodeType.ENTERPRISE))
                edges.add(GraphEdge(cid, sid, "供应"))
            }
        }
        nodes to edges
    }

    // ---------- 无人机供应链图 ----------
    // 数据在独立端点 kg/uav：平台 → 元器件 →（制造商）→（锁定固件）。
    // 劳工类型复用 ssg:laborType。
    private const val UAV_NS = "http://drone-ontology.example/ontology/supply-chain#"

    /**
     * `platform.id` is inserted inside angle brackets without encoding, so it must already be a
     * complete IRI. Unlike the other two builders, this one queries the "uav" endpoint.
     */
    suspend fun uavPlatformGraph(platform: UavPlatform): Pair<List<GraphNode>, List<GraphEdge>>? =
        withContext(Dispatchers.IO) {
            val q = """
                $PREFIX
                PREFIX uavsc: <$UAV_NS>
                SELECT ?comp ?compLabel ?compLabor ?sup ?supLabel ?supLabor ?fw ?fwLabel WHERE {
                  <${platform.id}> uavsc:hasComponent ?comp .
                  ?comp rdfs:label ?compLabel .
                  OPTIONAL { ?comp ssg:laborType ?compLabor }
                  OPTIONAL { ?sup uavsc:manufactures ?comp . ?sup rdfs:label ?supLabel .
                             OPTIONAL { ?sup ssg:laborType ?supLabor } }
                  OPTIONAL { ?comp uavsc:targetsFirmware ?fw . OPTIONAL { ?fw rdfs:label ?fwLabel } }
                }
            """.trimIndent()
            // Uses the separate "uav" endpoint. As in the other builders, any failure yields null.
            val json = try { query(q, "uav") } catch (e: Exception) { return@withContext null }

            val nodes = mutableListOf<GraphNode>()
            // Edges are kept in a set in insertion order, because one component can repeat across
            // rows once per supplier and firmware combination.
            val edges = LinkedHashSet<GraphEdge>()
            nodes.add(GraphNode("center", platform.label, 0, LaborType.FRIENDLY, null, 0, NodeType.PRODUCT))
            // 同一元器件可能命中多行（多制造商/多固件）——按 id 去重
            val compIds = LinkedHashMap<String, String>()
            // The supplier and firmware maps give each distinct key a single node, numbered in
            // first-seen order.
            val supIds = LinkedHashMap<String, String>()
            val fwIds = LinkedHashMap<String, String>()
            for (b in rows(json)) {
                // Rows missing either the component IRI or its label are skipped entirely,
                // including any supplier or firmware on that row.
                val compKey = bindingValue(b, "comp") ?: continue
                val compLabel = bindingValue(b, "compLabel") ?: continue
                val compLabor = laborTypeOf(bindingValue(b, "compLabor"))
                val cid = compIds.getOrPut(compKey) {
                    // `size` is read inside `getOrPut` before the new entry is stored, so the
                    // first component gets comp_0, the second comp_1, and so on with no gaps.
                    val id = "comp_${compIds.size}"
                    nodes.add(GraphNode(id, compLabel, 1, compLabor,
                        null, 0, NodeType.COMPONENT))
                    edges.add(GraphEdge("center", id, "构成"))
                    id
                }
                // Suppliers hang off the component of the current row. Two components made by the
                // same supplier point to one shared supplier node.
                bindingValue(b, "supLabel")?.let { supName ->
                    val supLabor = laborTypeOf(bindingValue(b, "supLabor"))
                    // Suppliers are merged by display label, not by IRI, and labour type comes
                    // from the first row seen. Each supply edge is added once.
                    val sid = supIds.getOrPut(supName) {
                        val id = "sup_${supIds.size}"
                        nodes.add(GraphNode(id, supName, 2, supLabor,
                            supName, 0, NodeType.ENTERPRISE))
                        id
                    }
                    edges.add(GraphEdge(cid, sid, "供应"))
                }
                bindingValue(b, "fw")?.let { fwKey ->
                    val fid = fwIds.getOrPut(fwKey) {
                        // Without an `rdfs:label`, the name is taken from the firmware IRI's last
                        // '#' or '/' segment with underscores shown as spaces. For example,
                        // ".../Blue_Stack" becomes "Blue Stack".
                        val label = bindingValue(b, "fwLabel")
                            ?: fwKey.substringAfterLast('#').substringAfterLast('/').replace('_', ' ')
                        val id = "fw_${fwIds.size}"
                        // 固件不参与劳工风险评级
                        nodes.add(GraphNode(id, label, 2, LaborType.FRIENDLY, null, 0, NodeType.FIRMWARE))
                        id
                    }
                    // Firmware is keyed by IRI, so several components targeting the same firmware
                    // share one firmware node.
                    edges.add(GraphEdge(cid, fid, "固件"))
                }
            }
            // Converted to a list so the return type matches the other two builders.
            nodes to edges.toList()
        }

    /**
     * Keys are ontology property local names used by `enterpriseGraph`. Any relation not listed
     * here is labelled with its raw local name.
     */
    private val REL_LABEL = mapOf(
        "procuresFrom" to "采购",
        "oems" to "代工",
        "distributes" to "经销",
        "holds" to "控股",
        "cooperatesWith" to "合作",
        "processes" to "加工",
        "logistics" to "物流",
        "outsources" to "外协",
    )

    // ---------- 云端反馈与投票 ----------
    private const val API_BASE = "https://www.kg-host.example/api"

    /**
     * Sends the feedback fields under camelCase keys and returns only whether the POST got a 2xx
     * status. Network errors also give false.
     */
    fun submitFeedback(
        enterpriseName: String,
        isEmployee: Boolean,
        verifyMethod: String,
        verified: Boolean,
        rating: Int,
        content: String
    ): Boolean {
        val json = JSONObject()
            .put("enterpriseName", enterpriseName)
            .put("isEmployee", isEmployee)
            .put("verifyMethod", verifyMethod)
            .put("verified", verified)
            .put("rating", rating)
            .put("content", content)
        return postJson("$API_BASE/v1/feedback", json)
    }

    /**
     * Returns true only on a 2xx status, and no response body is read.
     */
    fun submitVote(targetType: String, targetId: String, targetName: String): Boolean {
        val json = JSONObject()
            .put("targetType", targetType)
            .put("targetId", targetId)
            .put("targetName", targetName)
        return postJson("$API_BASE/v1/vote", json)
    }

    /**
     * Returns null on an HTTP or network failure, but an empty list when the response lacks
     * `items`, so callers can tell "failed" from "none". Reply keys are snake_case, unlike the
     * camelCase used when submitting.
     */
    fun fetchFeedback(enterpriseName: String): List<Feedback>? {
        return try {
            // The enterprise name is form-encoded here, so spaces become "+". That is valid in a
            // query string, unlike the IRI path that `enc` serves.
            val req = Request.Builder()
                .url("$API_BASE/v1/feedback?enterprise=${URLEncoder.encode(enterpriseName, "UTF-8")}")
                .auth()
                .get().build()
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return null
                // `return null` inside the elvis exits `fetchFeedback` itself, not just the `use`
                // block.
                val arr = JSONObject(resp.body?.string() ?: return null).optJSONArray("items") ?: return emptyList()
                (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    Feedback(
                        id = o.optInt("id"),
                        enterpriseName = o.optString("enterprise_name"),
                        isEmployee = o.optBoolean("is_employee"),
                        verifyMethod = o.optString("verify_method"),
                        verified = o.optBoolean("verified"),
                        rating = o.optInt("rating"),
                        content = o.optString("content"),
                        time = o.optString("created_at"),
                    )
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns (feedbackCount, voteCount). Missing keys read as 0, while a failed request gives
     * null.
     */
    fun fetchStats(): Pair<Int, Int>? {
        return try {
            val req = Request.Builder().url("$API_BASE/v1/stats").auth().get().build()
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return null
                val o = JSONObject(resp.body?.string() ?: return null)
                // `optInt` yields 0 for absent or non-numeric values, so a malformed body looks
                // like zero counts rather than an error.
                o.optInt("feedbackCount") to o.optInt("voteCount")
            }
        } catch (e: Exception) {
            null
        }
    }

    // ---------- 社区帖子 ----------
    fun submitPost(title: String, content: String, enterprise: String = "", author: String = ""): Boolean {
        // Always tags the payload with kind "post". Blank `enterprise` and `author` defaults are
        // sent as empty strings.
        val json = JSONObject().put("title", title).put("content", content)
            .put("enterprise", enterprise).put("author", author).put("kind", "post")
        return postJson("$API_BASE/v1/post", json)
    }

    /**
     * `limit` goes straight into the query string, so the server decides how it caps the count.
     */
    fun fetchPosts(limit: Int = 60): List<CommunityPost>? {
        return try {
            val req = Request.Builder().url("$API_BASE/v1/posts?limit=$limit").auth().get().build()
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return null
                val arr = JSONObject(resp.body?.string() ?: return null).optJSONArray("items") ?: return emptyList()
                (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    // An empty author is shown as "匿名网友". `mine` is true only for the value 1.
                    // `pending` is true for any status other than 0, so a missing status counts as
                    // published.
                    CommunityPost(
                        id = o.optInt("id"),
                        author = o.optString("author").ifBlank { "匿名网友" },
                        title = o.optString("title"),
                        content = o.optString("content"),
                        likes = o.optInt("likes"),
                        time = shortTime(o.optString("created_at")),
                        mine = o.optInt("mine") == 1,
                        pending = o.optInt("status") != 0,
                    )
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    /** 点赞后返回最新赞数（共鸣度） */
    fun likePost(id: Int): Int? {
        // Returns the new like count only when the server replies `ok: true`. A false `ok`, an
        // HTTP error or a network error all give null.
        return try {
            val json = JSONObject().put("id", id)
            val res = postJsonObj("$API_BASE/v1/like", json) ?: return null
            if (res.optBoolean("ok")) res.optInt("likes") else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns the server's `count`. A missing count reads as 0, while a failed request gives null.
     */
    fun fetchVotes(target: String): Int? {
        return try {
            val req = Request.Builder()
                .url("$API_BASE/v1/votes?target=${URLEncoder.encode(target, "UTF-8")}").auth().get().build()
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return null
                // Same early-return pattern: a null body makes the whole method return null.
                JSONObject(resp.body?.string() ?: return null).optInt("count")
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * For strings of 16 or more characters, keeps characters 5 through 15, an 11-character slice
     * that drops the first five characters and everything past the sixteenth. Shorter strings,
     * including empty ones, are returned unchanged.
     */
    private fun shortTime(s: String): String = if (s.length >= 16) s.substring(5, 16) else s

    // ---------- 登录：手机号 + 邮箱验证码 ----------
    /** 请求发送验证码。返回 (ok, 提示文案)。成功时验证码已发往邮箱。 */
    fun requestCode(phone: String, email: String): Pair<Boolean, String> {
        // The result pair's first element says whether the code was sent. The second is always a
        // message ready to show, taken from the network error text, the server's `error`, or a
        // success text.
        val json = JSONObject().put("phone", phone).put("email", email)
        val res = postJsonObj("$API_BASE/v1/auth/request", json)
            ?: return false to "网络异常，请稍后重试"
        if (!res.optBoolean("ok")) {
            val e = res.optString("error")
            return false to (e.ifBlank { "发送失败，请稍后重试" })
        }
        val channel = res.optString("channel")
        val warn = res.optString("warn")
        // A non-blank server `warn` replaces the default success message, but the result still
        // counts as success.
        val msg = if (warn.isNotBlank()) warn else
            "验证码已发送到 $email（$channel），10 分钟内有效"
        return true to msg
    }

    /** 校验验证码。返回 (uid,token,nickname)；失败返回 null */
    fun verifyCode(phone: String, code: String): Triple<Int, String, String>? {
        // Returns null for a network failure and for a rejected code alike, so the caller cannot
        // tell them apart.
        val json = JSONObject().put("phone", phone).put("code", code)
        val res = postJsonObj("$API_BASE/v1/auth/verify", json) ?: return null
        if (!res.optBoolean("ok")) return null
        // Missing fields come back as 0 or an empty string, not null, even when `ok` is true.
        return Triple(res.optInt("uid"), res.optString("token"), res.optString("nickname"))
    }

    // ---------- 帖子回应 ----------
    /** 提交回复。返回 (ok, 提示文案) */
    fun submitReply(postId: Int, orgName: String, contact: String, body: String): Pair<Boolean, String> {
        // Uses a snake_case `post_id` next to camelCase `orgName`, matching what the reply
        // endpoint reads.
        val json = JSONObject().put("post_id", postId).put("orgName", orgName)
            .put("contact", contact).put("body", body)
        val res = postJsonObj("$API_BASE/v1/reply", json) ?: return false to "网络异常，请稍后重试"
        if (!res.optBoolean("ok")) return false to friendly(res.optString("error"))
        // The two-argument `optString` returns "回应已提交" only when `tip` is absent.
        return true to res.optString("tip", "回应已提交")
    }

    /** 批量拉取多篇帖子的回复（key=帖子id） */
    fun fetchReplies(postIds: List<Int>): Map<Int, List<PostReply>> {
        // Returns without a request when there is nothing to look up.
        if (postIds.isEmpty()) return emptyMap()
        // Ids are joined with commas, so [3, 7] is sent as post_ids=3,7.
        val ids = postIds.joinToString(",")
        return try {
            val req = Request.Builder().url("$API_BASE/v1/replies?post_ids=$ids").auth().get().build()
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return emptyMap()
                val arr = JSONObject(resp.body?.string() ?: return emptyMap()).optJSONArray("items")
                    ?: return emptyMap()
                val map = mutableMapOf<Int, MutableList<PostReply>>()
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    val r = PostReply(
                        id = o.optInt("id"), postId = o.optInt("post_id"),
                        orgName = o.optString("org_name"), body = o.optString("body"),
                        createdAt = shortTime(o.optString("created_at"))
                    )
                    // Groups replies by the `post_id` in each item, so posts with no replies have
                    // no key at all. Every failure above also yields an empty map, the same as no
                    // replies.
                    map.getOrPut(r.postId) { mutableListOf() }.add(r)
                }
                map
            }
        } catch (e: Exception) { emptyMap() }
    }

    // ---------- 投诉 ----------
    /** 提交一条投诉单。返回 (ok, 提示文案)。 */
    fun submitTicket(kind: String, targetId: Int, reason: String, contact: String, detail: String): Pair<Boolean, String> {
        // The target's id is sent under key `id`. On success the server's `tip` is used, or
        // "投诉已受理" when absent.
        val json = JSONObject().put("kind", kind).put("id", targetId)
            .put("reason", reason).put("contact", contact).put("detail", detail)
        val res = postJsonObj("$API_BASE/v1/ticket", json) ?: return false to "网络异常，请稍后重试"
        if (!res.optBoolean("ok")) return false to friendly(res.optString("error"))
        return true to res.optString("tip", "投诉已受理")
    }

    /** 拉取我的官方通知 */
    fun fetchNotices(): List<UserNotice> {
        return try {
            // Relies on `auth()` adding the session token, since the notice list belongs to the
            // signed-in user. Any failure gives an empty list.
            val req = Request.Builder().url("$API_BASE/v1/notices").auth().get().build()
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return emptyList()
                val arr = JSONObject(resp.body?.string() ?: return emptyList()).optJSONArray("items")
                    ?: return emptyList()
                (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    UserNotice(id = o.optInt("id"), kind = o.optString("kind"),
                        title = o.optString("title"), body = o.optString("body"),
                        createdAt = shortTime(o.optString("created_at")))
                }
            }
        } catch (e: Exception) { emptyList() }
    }

    /**
     * Maps server error text to user messages by substring, and the first match wins. "auth
     * required" is checked before the generic "required", and "orgName and contact" before it as
     * well, so each gets its specific message.
     */
    private fun friendly(err: String): String = when {
        err.contains("auth required") -> "请先完成手机号验证"
        err.contains("duplicate") -> "你已经提交过了"
        err.contains("too many") -> "操作太频繁，请稍后再试"
        err.contains("orgName and contact") -> "请填写企业全称与可核验的联系方式"
        // Catches any remaining "required" error that none of the earlier, more specific checks
        // matched.
        err.contains("required") -> "还有必填项没填"
        err.isBlank() -> "操作失败，请稍后重试"
        else -> err
    }

    /**
     * Fire-and-forget POST that reports only 2xx versus anything else. Exceptions become false.
     */
    private fun postJson(url: String, json: JSONObject): Boolean {
        return try {
            val body = json.toString().toRequestBody("application/json".toMediaType())
            val req = Request.Builder().url(url).auth().post(body).build()
            client.newCall(req).execute().use { it.isSuccessful }
        } catch (e: Exception) {
            false
        }
    }

    /** POST 并返回响应 JSON 对象（失败返回 null） */
    private fun postJsonObj(url: String, json: JSONObject): JSONObject? {
        // Unlike `postJson`, parses the response body. A non-2xx status, a missing body, invalid
        // JSON or a network error all give null.
        return try {
            val body = json.toString().toRequestBody("application/json".toMediaType())
            val req = Request.Builder().url(url).auth().post(body).build()
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return null
                JSONObject(resp.body?.string() ?: return null)
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A compile-time constant inlined into each query. It supplies the `ssg`, `rdf` and `rdfs`
     * prefixes the SELECT bodies rely on. The UAV query adds its own `uavsc` prefix after it.
     */
    private const val PREFIX = """PREFIX ssg: <$NS>
PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>
PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>"""
}
