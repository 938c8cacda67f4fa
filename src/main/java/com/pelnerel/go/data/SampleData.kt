/*
 * Holds the app's fixed in-memory catalogue and derives lookups and graphs from it: enterprises,
 * products with per-part supply chains, drone models, reviews, coupons, group buys, posts and a
 * map of supplier relations. Object properties initialise top to bottom, so some lists must come
 * before others. uavProducts must exist before products, and enterprises, enterpriseRelations and
 * products must all exist before enterpriseDirectory; reordering them would read a still-null
 * value. enterpriseDirectory merges enterprises, every relation entry and every outside part
 * supplier into one list, deduplicated by name. enterpriseGraph and productGraph turn the relation
 * map or a product's parts into node and edge lists whose string ids are unique only within one
 * returned graph.
 */
package com.pelnerel.go.data

/**
 * As a singleton object, each list is built once on first access and the same instances are shared
 * by every caller.
 */
object SampleData {

    /**
     * Namespace prefix joined to each drone model id; the first drone's IRI, for example, is this
     * prefix followed by MDL_1000. Only drone products carry such an IRI.
     */
    private const val UAV_NS = "http://uav-security.org/ontology/supply-chain#"

    /**
     * Six rows in descending order of their fifth value. In every row the later count equals that
     * value divided by 100 with the remainder dropped (12840 → 128, 3050 → 30). Each name here is
     * also a key of enterpriseRelations and feedbacks and the enterprise value of at least one
     * product, and enterpriseByName matches it exactly, so renaming it in one place breaks the
     * lookups in the others.
     */
    val enterprises = listOf(
        Enterprise("江南织造", "家纺", "浙江杭州", "双休已实行 3 年 · 五险一金齐全", 12840, 95, "金牌双休", "标准5天·双休", "≤36h（合规）", "五险一金齐全", 128, "员工访谈一致好评，近 3 年无加班违规记录，厂区环境与劳保措施良好。"),
        Enterprise("鹏城数码科技", "3C数码", "广东深圳", "周末双休 · 加班自愿且双倍工资", 9600, 88, "银牌双休", "双休", "≤44h（偶有自愿加班）", "五险一金齐全", 96, "整体合规，项目节点偶有加班但均按 2 倍工资补偿；个别组装环节存在外协。"),
        Enterprise("青岛海风食品", "食品饮料", "山东青岛", "标准 5 天工作制 · 每周双休", 7420, 92, "金牌双休", "标准5天·双休", "≤36h（合规）", "五险一金齐全", 74, "生产车间三班倒但严格保证每周双休，食品卫生与劳动防护规范。"),
        Enterprise("蓉城木语家居", "家居建材", "四川成都", "双休 · 员工幸福感优先", 5310, 85, "银牌双休", "双休", "≤40h", "五险一金齐全", 53, "员工满意度较高，旺季订单多时存在少量赶工，但保证双休。"),
        Enterprise("姑苏霓裳服饰", "服装鞋帽", "江苏苏州", "双休 5 年 · 从不搞 996", 4280, 90, "金牌双休", "双休5年", "≤36h（合规）", "五险一金齐全", 42, "坚持双休 5 年，业内口碑好；部分缝制工序存在外包，需关注。"),
        Enterprise("鹭岛童趣母婴", "母婴用品", "福建厦门", "双休 · 支持宝妈弹性工作", 3050, 93, "金牌双休", "双休·弹性", "≤36h（合规）", "五险一金齐全", 30, "支持宝妈弹性工作制，员工稳定、流失率低。"),
    )

    // —— 无人机整机 ——
    val uavProducts = listOf(
        uavProduct(13, "Apex Freestyle 5\"", "${UAV_NS}MDL_1000", "¥1599", 1599, "5寸竞速穿越机，Betaflight 飞控", "5 寸自由式穿越机，Orqa 飞控 + 40A 电调，支持 Betaflight，适合进阶飞手。", 156, 4.6f, "新品"),
        uavProduct(14, "Atlas X 10\" CineLifter", "${UAV_NS}MDL_1005", "¥3299", 3299, "10寸重型吊机，航拍负载", "10 寸重型 CineLifter，Lumenier H743 飞控 + 80A 电调，可挂载电影机，专业航拍。", 89, 4.7f, "严选"),
        uavProduct(15, "CineMaster 7\" Cinema", "${UAV_NS}MDL_1008", "¥2699", 2699, "7寸电影机，稳定航拍", "7 寸电影穿越机，iFlight BLITZ 飞控，稳拍神器，适合电影级航拍。", 132, 4.6f, "热销"),
        uavProduct(16, "Cloudwalker HD 5\"", "${UAV_NS}MDL_1002", "¥1799", 1799, "5寸高清图传穿越机", "5 寸 HD 穿越机，高清图传，竞速与自由式兼顾。", 98, 4.5f, "新品"),
        uavProduct(17, "First Flight 5\" Beginner", "${UAV_NS}MDL_1007", "¥999", 999, "入门级穿越机，新手友好", "5 寸入门穿越机，操作稳定，新手练习首选。", 210, 4.4f, "热销"),
        uavProduct(18, "Horizon Scout 7\" Long Range", "${UAV_NS}MDL_1003", "¥2899", 2899, "7寸长续航远航机", "7 寸远航穿越机，长续航，Holybro 飞控，适合长距离飞行。", 76, 4.7f, "严选"),
        uavProduct(19, "Nomad Explorer 7\" Ultra LR", "${UAV_NS}MDL_1010", "¥3099", 3099, "7寸超远航探索机", "7 寸超远航穿越机，超长续航，iFlight 飞控，探险远航。", 54, 4.8f, "新品"),
        uavProduct(20, "Phantom 6\" Digital LR", "${UAV_NS}MDL_1011", "¥2399", 2399, "6寸数字图传远航机", "6 寸数字图传远航穿越机，HGLRC 飞控，远航稳定。", 67, 4.6f, "热销"),
        uavProduct(21, "Stealth Hawk 5\" Premium", "${UAV_NS}MDL_1006", "¥1999", 1999, "5寸高端穿越机", "5 寸高端穿越机，Orqa 飞控 + 65A 电调，做工精良。", 143, 4.7f, "严选"),
        uavProduct(22, "ThunderBolt 5\" Power", "${UAV_NS}MDL_1009", "¥1899", 1899, "5寸暴力穿越机", "5 寸暴力穿越机，动力强劲，Holybro 65A 电调。", 112, 4.5f, "热销"),
        uavProduct(23, "Venom Racer 5\"", "${UAV_NS}MDL_1001", "¥1699", 1699, "5寸竞速穿越机", "5 寸竞速穿越机，HGLRC F405 飞控，轻量高速。", 187, 4.6f, "热销"),
        uavProduct(24, "Voyager LR6 6\" Cruiser", "${UAV_NS}MDL_1004", "¥2599", 2599, "6寸远航巡航机", "6 寸远航巡航穿越机，Orqa 飞控，续航与稳定兼得。", 71, 4.7f, "新品"),
    )

    /**
     * Ids run 1–12 here, followed by drone ids 13–24 appended from uavProducts, so ids stay unique
     * across the merged list that byId searches. In every part list below the ratio values add up
     * to 100, e.g. 30 + 40 + 20 + 10 for the first product. Parts whose supplier string contains
     * the in-house marker are left out of enterpriseDirectory but still appear in productGraph.
     */
    val products = listOf(
        Product(1, "全棉四件套", "江南织造", "家居", "¥299", 299, 0, "新疆长绒棉，柔软透气", "100% 新疆长绒棉，60 支高密织造，亲肤柔软，不起球不褪色，活性印染更健康。", 3200, "🛏️", 4.8f, 128, "严选", 4.9f, "全流程自产，36 道质检，符合 A 类婴幼儿级标准", 96,
            listOf(
                part("棉花原料", "新疆棉农合作社", 85, 30, LaborType.FRIENDLY),
                part("织造", "江南织造自产", 95, 40, LaborType.FRIENDLY),
                part("印染", "江南织造自产", 95, 20, LaborType.FRIENDLY),
                part("缝制包装", "江南织造自产", 95, 10, LaborType.FRIENDLY),
            ), 0, false),
        Product(2, "无线降噪耳机", "鹏城数码科技", "数码", "¥499", 499, 399, "主动降噪，40小时续航", "深度主动降噪，40 小时超长续航，低延迟蓝牙 5.3，佩戴舒适，通勤出差首选。", 5100, "🎧", 4.9f, 356, "热销", 4.6f, "整机 12 项声学测试，但核心芯片与组装为外部代工", 91,
            listOf(
                part("主控芯片", "华南某芯片厂", 40, 30, LaborType.SWEATSHOP, 11),
                part("声学单元", "鹏城数码自产", 88, 25, LaborType.FRIENDLY),
                part("电池", "某电池厂", 72, 15, LaborType.HIGH_PAY),
                part("外壳+组装", "某电子代工厂", 38, 30, LaborType.SWEATSHOP, 12),
            ), 60, false),
        Product(3, "机械键盘 87键", "鹏城数码科技", "数码", "¥399", 399, 0, "热插拔轴体，RGB背光", "87 键紧凑布局，全键热插拔轴体，RGB 1680 万色背光，PBT 键帽不打油。", 2800, "⌨️", 4.7f, 95, "严选", 4.5f, "轴体与键帽外采，PCB 与组装自产", 89,
            listOf(
                part("轴体", "某轴体厂", 50, 35, LaborType.LOW_PAY, 6),
                part("键帽", "某注塑厂", 60, 20, LaborType.FRIENDLY),
                part("PCB+组装", "鹏城数码自产", 88, 45, LaborType.FRIENDLY),
            ), 35, false),
        Product(4, "精酿啤酒 12罐", "青岛海风食品", "食品", "¥168", 168, 129, "纯麦酿造，泡沫细腻", "精选澳洲麦芽与啤酒花，28 天低温慢酿，泡沫细腻，入口醇厚，12 罐装。", 4300, "🍺", 4.8f, 412, "热销", 4.8f, "全流程自酿，食品安全 HACCP 认证", 94,
            listOf(
                part("麦芽", "进口麦芽供应商", 70, 40, LaborType.FRIENDLY),
                part("酿造", "青岛海风自产", 92, 50, LaborType.FRIENDLY),
                part("罐装", "青岛海风自产", 92, 10, LaborType.FRIENDLY),
            ), 0, false),
        Product(5, "每日坚果礼盒", "青岛海风食品", "食品", "¥128", 128, 0, "每日坚果，30小包", "科学配比 6 种坚果果干，独立小包锁鲜，30 包整月装，健康零食首选。", 3900, "🥜", 4.6f, 201, "严选", 4.7f, "原料可溯源，分装无菌车间", 90,
            listOf(
                part("坚果原料", "多产地合作社", 78, 50, LaborType.FRIENDLY),
                part("分装", "青岛海风自产", 92, 50, LaborType.FRIENDLY),
            ), 0, false),
        Product(6, "实木餐边柜", "蓉城木语家居", "家居", "¥1299", 1299, 0, "白橡木，环保水性漆", "北美白橡木实木框架，环保水性漆，无醛板材，大容量收纳，客厅餐厅两用。", 850, "🪑", 4.9f, 37, "新品", 4.8f, "实木框架自产，五金外采", 95,
            listOf(
                part("原木", "某林场", 80, 40, LaborType.FRIENDLY),
                part("五金件", "某五金厂", 55, 15, LaborType.LOW_PAY, 9),
                part("加工", "蓉城木语自产", 85, 45, LaborType.FRIENDLY),
            ), 15, false),
        Product(7, "人体工学椅", "蓉城木语家居", "家居", "¥899", 899, 0, "护腰透气，久坐不累", "人体工学腰托，透气网布，多档可调，久坐不累，为每一位打工人护腰。", 1600, "💺", 4.8f, 88, "严选", 4.4f, "网布与框架外采，部分供应商存在加班", 88,
            listOf(
                part("网布", "某面料厂", 58, 25, LaborType.LOW_PAY, 4),
                part("气压棒", "某配件厂", 70, 20, LaborType.HIGH_PAY),
                part("五金框架", "某五金厂", 55, 20, LaborType.LOW_PAY, 9),
                part("组装", "蓉城木语自产", 85, 35, LaborType.FRIENDLY),
            ), 45, false),
        Product(8, "亚麻连衣裙", "姑苏霓裳服饰", "服饰", "¥329", 329, 0, "天然亚麻，亲肤透气", "100% 天然亚麻，亲肤透气，垂坠有型，夏日通勤度假百搭。", 2100, "👗", 4.7f, 66, "新品", 4.7f, "面料与缝制均自产，做工精细", 93,
            listOf(
                part("亚麻面料", "姑苏霓裳自产", 90, 50, LaborType.FRIENDLY),
                part("缝制", "姑苏霓裳自产", 90, 40, LaborType.FRIENDLY),
                part("辅料", "某辅料厂", 65, 10, LaborType.FRIENDLY),
            ), 0, false),
        Product(9, "纯棉T恤 3件装", "姑苏霓裳服饰", "服饰", "¥159", 159, 119, "基础百搭，重磅纯棉", "260g 重磅精梳棉，基础百搭版型，三色三件装，耐穿不变形。", 3300, "👕", 4.6f, 178, "热销", 4.2f, "面料自产但缝制工序外包，存在贴牌风险", 85,
            listOf(
                part("面料", "姑苏霓裳自产", 90, 40, LaborType.FRIENDLY),
                part("缝制", "某代工缝纫厂", 35, 45, LaborType.SWEATSHOP, 9),
                part("印花", "某印花厂", 52, 15, LaborType.LOW_PAY, 5),
            ), 60, true),
        Product(10, "婴儿纸尿裤", "鹭岛童趣母婴", "母婴", "¥119", 119, 0, "超薄透气，不红屁屁", "超薄瞬吸芯体，透气底膜，亲肤不闷，宝宝安睡一整晚。", 4700, "🍼", 4.9f, 520, "严选", 4.9f, "芯体自研，医用级无尘车间", 97,
            listOf(
                part("无纺布", "某材料厂", 60, 25, LaborType.FRIENDLY),
                part("吸水芯体", "鹭岛童趣自产", 93, 45, LaborType.FRIENDLY),
                part("加工", "鹭岛童趣自产", 93, 30, LaborType.FRIENDLY),
            ), 0, false),
        Product(11, "儿童绘本套装", "鹭岛童趣母婴", "母婴", "¥99", 99, 0, "经典绘本 20 册", "精选 20 册经典绘本，圆角安全设计，亲子共读好选择。", 2600, "📚", 4.8f, 143, "新品", 4.6f, "纸张环保，印刷环节外协", 90,
            listOf(
                part("纸张", "某纸厂", 68, 30, LaborType.FRIENDLY),
                part("印刷", "某印刷厂", 55, 30, LaborType.LOW_PAY, 3),
                part("装订", "鹭岛童趣自产", 93, 40, LaborType.FRIENDLY),
            ), 30, false),
        Product(12, "不锈钢保温杯", "鹏城数码科技", "数码", "¥79", 79, 0, "316钢，12小时保温", "316 医用级不锈钢内胆，12 小时长效保温，一键弹盖，便携防漏。", 5400, "🥤", 4.7f, 268, "热销", 4.3f, "内胆由代工厂加工，需关注代工环境", 86,
            listOf(
                part("不锈钢", "某钢厂", 72, 40, LaborType.HIGH_PAY),
                part("内胆加工", "某杯具代工厂", 45, 35, LaborType.SWEATSHOP, 10),
                part("组装", "鹏城数码自产", 88, 25, LaborType.FRIENDLY),
            ), 35, true),
    ) + uavProducts

    /**
     * Builds one supply-chain entry with disputes defaulting to 0. In the lists above, only
     * SWEATSHOP and LOW_PAY parts pass a dispute count, and it is always above zero. FRIENDLY and
     * HIGH_PAY parts rely on the default.
     */
    private fun part(
        component: String,
        supplier: String,
        score: Int,
        ratio: Int,
        type: LaborType,
        disputes: Int = 0,
    ) = SupplyChainPart(component, supplier, score, ratio, type, disputes)

    /**
     * Fills the arguments shared by every drone model, such as enterprise, category and icon. It
     * passes an empty list in the argument slot where regular products take their parts, so a
     * drone's productGraph is just its center node and drones add no suppliers to
     * enterpriseDirectory. The trailing iri argument is passed only here; regular products use the
     * constructor's default for it.
     */
    private fun uavProduct(
        id: Int,
        name: String,
        iri: String,
        price: String,
        priceValue: Int,
        desc: String,
        detail: String,
        sales: Int,
        rating: Float,
        tag: String,
    ) = Product(
        id, name, "无人机整机厂", "无人机", price, priceValue, 0,
        desc, detail, sales, "🚁", rating, 40, tag, 4.6f,
        "整机供应链透明，组件级可溯源", 0, emptyList(), 0, false, iri,
    )

    /**
     * Four generic reviews that are not tied to any product id; the second value is 4 or 5 in
     * every row.
     */
    val reviews = listOf(
        Review("打工人小李", 5, "双休企业出的东西就是靠谱，质量好还支持理念，回购！", "2026-08-20"),
        Review("爱生活的阿May", 5, "包装精致，物流快，价格实在，比大平台划算。", "2026-08-18"),
        Review("拒绝996的小王", 4, "冲着双休理念来的，产品本身也没让我失望。", "2026-08-15"),
        Review("宝妈琳琳", 5, "已经用了两周，体验很好，会推荐给朋友。", "2026-08-12"),
    )

    /**
     * In each row the third number is larger than the fourth, and both rise with the id, from 99
     * and 10 up to 299 and 50.
     */
    val coupons = listOf(
        Coupon(1, "新人专享券", 99, 10),
        Coupon(2, "双休好物券", 199, 30),
        Coupon(3, "严选大额券", 299, 50),
    )

    val defaultAddress = Address("A0001", "张三", "138****8888", "示例省示例市示例区示例路 1 号", true)

    // 拼团商品（拼团价 < 原价）
    val groupBuys = listOf(
        GroupBuy(2, 459, 2, 1),
        GroupBuy(5, 109, 3, 2),
        GroupBuy(7, 799, 2, 1),
    )

    /**
     * Kept in id order, not sorted by the fifth value (328, 512, 256, 189), so any ranking by that
     * value has to be done by the reader.
     */
    val communityPosts = listOf(
        CommunityPost(1, "挖宝小能手", "挖到一家宝藏双休工厂！", "在苏州发现一家做了 5 年双休的服装厂，车间干净、员工有说有笑，出的T恤质量超好。强烈推荐大家支持！", 328, "2026-08-24"),
        CommunityPost(2, "供应链侦探", "曝光：某耳机品牌其实由 996 代工厂组装", "拆解发现某网红降噪耳机的核心芯片和组装都来自一家月加班超 80 小时的代工厂，品牌方只是贴牌。买东西前先看供应链！", 512, "2026-08-23"),
        CommunityPost(3, "实地探访员", "青岛海风食品实地探访报告", "三班倒但严格保证双休，车间劳保措施齐全，员工餐免费。这样踏实的厂子值得被看见。", 256, "2026-08-22"),
        CommunityPost(4, "理性消费者", "为什么我拒绝买血汗工厂的产品", "每一次下单都是在投票。与其贪便宜，不如多花几块钱支持有底线的企业，让 996 慢慢消失。", 189, "2026-08-21"),
    )

    /**
     * The first entry is a catch-all label that no product uses as its category. Each other entry
     * equals the category value of at least one product, and the last is used only by the twelve
     * drone models.
     */
    val categories = listOf("全部", "数码", "家居", "食品", "服饰", "母婴", "无人机")
    /**
     * Each term is a substring of some product name above; the first term, for example, matches
     * the second product.
     */
    val hotSearch = listOf("耳机", "四件套", "精酿啤酒", "人体工学椅", "保温杯", "纸尿裤")

    /** 企业关联：按企业名称索引的上下游企业（示例数据） */
    val enterpriseRelations: Map<String, List<SupplierRelation>> = mapOf(
        "江南织造" to listOf(
            SupplierRelation("新疆棉农合作社", "采购", 85, LaborType.FRIENDLY, 0),
            SupplierRelation("某印染外协厂", "代工", 45, LaborType.SWEATSHOP, 7),
            SupplierRelation("华东家纺经销", "经销", 78, LaborType.FRIENDLY, 0),
        ),
        "鹏城数码科技" to listOf(
            SupplierRelation("华南某芯片厂", "采购", 40, LaborType.SWEATSHOP, 11),
            SupplierRelation("某电子代工厂", "代工", 38, LaborType.SWEATSHOP, 12),
            SupplierRelation("某轴体厂", "采购", 50, LaborType.LOW_PAY, 6),
            SupplierRelation("鹏城声学科技", "控股", 82, LaborType.FRIENDLY, 0),
            SupplierRelation("全国数码渠道", "经销", 70, LaborType.FRIENDLY, 0),
        ),
        "青岛海风食品" to listOf(
            SupplierRelation("进口麦芽供应商", "采购", 70, LaborType.FRIENDLY, 0),
            SupplierRelation("多产地合作社", "采购", 78, LaborType.FRIENDLY, 0),
            SupplierRelation("冷链物流", "合作", 82, LaborType.FRIENDLY, 0),
        ),
        "蓉城木语家居" to listOf(
            SupplierRelation("某林场", "采购", 80, LaborType.FRIENDLY, 0),
            SupplierRelation("某五金厂", "采购", 55, LaborType.LOW_PAY, 9),
            SupplierRelation("某面料厂", "采购", 58, LaborType.LOW_PAY, 4),
        ),
        "姑苏霓裳服饰" to listOf(
            SupplierRelation("某代工缝纫厂", "代工", 35, LaborType.SWEATSHOP, 9),
            SupplierRelation("某印花厂", "代工", 52, LaborType.LOW_PAY, 5),
            SupplierRelation("某辅料厂", "采购", 65, LaborType.FRIENDLY, 0),
        ),
        "鹭岛童趣母婴" to listOf(
            SupplierRelation("某材料厂", "采购", 60, LaborType.FRIENDLY, 0),
            SupplierRelation("某纸厂", "采购", 68, LaborType.FRIENDLY, 0),
            SupplierRelation("某印刷厂", "代工", 55, LaborType.LOW_PAY, 3),
        ),
        // 二级：一级关联企业的上下游
        "新疆棉农合作社" to listOf(SupplierRelation("棉田种植基地", "合作", 88, LaborType.FRIENDLY, 0), SupplierRelation("轧花厂", "加工", 75, LaborType.FRIENDLY, 0)),
        "某印染外协厂" to listOf(SupplierRelation("染料化工供应商", "采购", 40, LaborType.SWEATSHOP, 6), SupplierRelation("纺织坯布厂", "采购", 50, LaborType.LOW_PAY, 4)),
        "华东家纺经销" to listOf(SupplierRelation("电商渠道", "经销", 82, LaborType.FRIENDLY, 0), SupplierRelation("线下门店", "经销", 80, LaborType.FRIENDLY, 0)),
        "华南某芯片厂" to listOf(SupplierRelation("晶圆材料供应商", "采购", 45, LaborType.LOW_PAY, 5), SupplierRelation("封测代工厂", "代工", 35, LaborType.SWEATSHOP, 10)),
        "某电子代工厂" to listOf(SupplierRelation("元器件供应商", "采购", 48, LaborType.LOW_PAY, 5), SupplierRelation("PCB电路板厂", "采购", 42, LaborType.SWEATSHOP, 7)),
        "某轴体厂" to listOf(SupplierRelation("金属加工厂", "加工", 55, LaborType.LOW_PAY, 3), SupplierRelation("弹簧供应商", "采购", 70, LaborType.FRIENDLY, 0)),
        "鹏城声学科技" to listOf(SupplierRelation("声学器件供应商", "采购", 80, LaborType.FRIENDLY, 0), SupplierRelation("精密模具厂", "代工", 72, LaborType.FRIENDLY, 0)),
        "全国数码渠道" to listOf(SupplierRelation("电商平台", "经销", 85, LaborType.FRIENDLY, 0), SupplierRelation("线下经销商", "经销", 78, LaborType.FRIENDLY, 0)),
        "进口麦芽供应商" to listOf(SupplierRelation("海外麦芽种植基地", "合作", 86, LaborType.FRIENDLY, 0), SupplierRelation("航运物流", "物流", 80, LaborType.FRIENDLY, 0)),
        "多产地合作社" to listOf(SupplierRelation("产地种植户", "合作", 82, LaborType.FRIENDLY, 0)),
        "冷链物流" to listOf(SupplierRelation("仓储中心", "合作", 78, LaborType.FRIENDLY, 0), SupplierRelation("运输车队", "物流", 75, LaborType.FRIENDLY, 0)),
        "某林场" to listOf(SupplierRelation("原木采伐基地", "合作", 80, LaborType.FRIENDLY, 0)),
        "某五金厂" to listOf(SupplierRelation("钢材供应商", "采购", 70, LaborType.FRIENDLY, 0), SupplierRelation("电镀厂", "外协", 45, LaborType.SWEATSHOP, 8)),
        "某面料厂" to listOf(SupplierRelation("纱线供应商", "采购", 68, LaborType.FRIENDLY, 0), SupplierRelation("织布厂", "加工", 52, LaborType.LOW_PAY, 4)),
        "某代工缝纫厂" to listOf(SupplierRelation("布料供应商", "采购", 55, LaborType.LOW_PAY, 5), SupplierRelation("纽扣拉链厂", "采购", 58, LaborType.LOW_PAY, 3)),
        "某印花厂" to listOf(SupplierRelation("印花颜料供应商", "采购", 66, LaborType.FRIENDLY, 0)),
        "某辅料厂" to listOf(SupplierRelation("拉链扣具供应商", "采购", 64, LaborType.FRIENDLY, 0)),
        "某材料厂" to listOf(SupplierRelation("塑料原料供应商", "采购", 60, LaborType.FRIENDLY, 0)),
        "某纸厂" to listOf(SupplierRelation("纸浆供应商", "采购", 72, LaborType.FRIENDLY, 0)),
        "某印刷厂" to listOf(SupplierRelation("纸张供应商", "采购", 70, LaborType.FRIENDLY, 0), SupplierRelation("油墨厂", "采购", 58, LaborType.LOW_PAY, 3)),
    )

    /** 企业反馈：按企业名称索引（示例数据） */
    val feedbacks: Map<String, List<Feedback>> = mapOf(
        "江南织造" to listOf(
            Feedback(101, "江南织造", true, "工牌认证", true, 5, "在这里干了 2 年，确实是双休，加班也有双倍工资，工友们都愿意长期待。", "2026-08-20"),
            Feedback(102, "江南织造", false, "", false, 4, "网友实地探访：厂区环境干净，下班时间门口不堵人，看着挺正规。", "2026-08-18"),
        ),
        "鹏城数码科技" to listOf(
            Feedback(201, "鹏城数码科技", true, "企业邮箱认证", true, 3, "研发岗周末双休，但组装线有外协，个别项目节点要赶工。", "2026-08-19"),
            Feedback(202, "鹏城数码科技", false, "", false, 2, "网友爆料：核心芯片和组装其实外包给 996 代工厂了，注意避坑。", "2026-08-21"),
        ),
        "青岛海风食品" to listOf(
            Feedback(301, "青岛海风食品", true, "社保认证", true, 5, "三班倒但每周都保证双休，食堂免费，五险一金齐全。", "2026-08-17"),
        ),
        "蓉城木语家居" to listOf(
            Feedback(401, "蓉城木语家居", true, "工牌认证", true, 4, "旺季有赶工但不多，整体挺人性化的。", "2026-08-16"),
        ),
        "姑苏霓裳服饰" to listOf(
            Feedback(501, "姑苏霓裳服饰", true, "企业邮箱认证", true, 4, "坚持双休五年，工位不挤，师傅们都愿意带新人。", "2026-08-15"),
        ),
        "鹭岛童趣母婴" to listOf(
            Feedback(601, "鹭岛童趣母婴", true, "社保认证", true, 5, "支持宝妈弹性上下班，真的很人性化，员工流失率低。", "2026-08-14"),
        ),
    )

    // 企业名录：自有企业 + 关联企业 + 非自产供应商，按名称去重（先出现者保留）
    val enterpriseDirectory: List<EnterpriseRecord> = buildList {
        // Own enterprises go in first, so on a name clash distinctBy keeps this row. They are
        // recorded as FRIENDLY and flagged true whatever their own figures say, and this
        // six-argument call leaves the dispute count to the constructor's default.
        enterprises.forEach { e ->
            add(
                EnterpriseRecord(e.name, LaborType.FRIENDLY, e.laborScore, e.industry, e.city, true),
            )
        }
        // Flattens every map value, so both first-level and second-level relations are added. A
        // name that appears more than once survives only as its first occurrence after distinctBy.
        enterpriseRelations.values.flatten().forEach { r ->
            add(
                EnterpriseRecord(
                    r.name,
                    r.laborType,
                    r.laborScore,
                    "供应链关联",
                    "",
                    false,
                    r.laborDisputes,
                ),
            )
        }
        // Scans the parts of every product; drones contribute nothing because their part lists are
        // empty. Names already added through the relation map are dropped by distinctBy, so this
        // step only adds suppliers missing from it, such as the battery supplier of the second
        // product.
        products.flatMap { it.supplyChain }.forEach { part ->
            if (!part.supplier.contains("自产")) {
                // Reached only for suppliers whose name lacks the in-house marker. The test is a
                // substring match, so any supplier name containing the marker anywhere is skipped
                // as well.
                add(
                    EnterpriseRecord(
                        part.supplier,
                        part.laborType,
                        part.laborScore,
                        "供应链关联",
                        "",
                        false,
                        part.laborDisputes,
                    ),
                )
            }
        }
    }.distinctBy { it.name }

    /**
     * Linear scan over all 24 products; returns null for an unknown id, and would return the first
     * match if ids ever repeated.
     */
    fun byId(id: Int): Product? = products.firstOrNull { it.id == id }

    /** 企业图谱：中心企业 → 一级关联企业 */
    fun enterpriseGraph(name: String): Pair<List<GraphNode>, List<GraphEdge>> {
        // The center takes the given name even if it is not a known enterprise. Its level 0,
        // FRIENDLY type and 0 disputes are fixed rather than read from the data.
        val nodes = mutableListOf(GraphNode("center", name, 0, LaborType.FRIENDLY, name, 0, NodeType.ENTERPRISE))
        val edges = mutableListOf<GraphEdge>()
        // An unknown name finds no relations, so the result is the lone center node with no edges.
        // Only first-level relations are expanded; second-level entries stored under the related
        // names are not followed here. Example: the second enterprise has 5 relations, which gives
        // 6 nodes and 5 edges.
        enterpriseRelations[name]?.forEachIndexed { i, r ->
            val id = "rel_$i"
            // Ids come from the list index (rel_0, rel_1, …), so they are unique within this graph
            // but change if the relation list is reordered.
            nodes += GraphNode(id, r.name, 1, r.laborType, r.name, r.laborDisputes, NodeType.ENTERPRISE)
            // Every edge starts at the center and carries the relation label exactly as stored.
            edges += GraphEdge("center", id, r.relation)
        }
        return nodes to edges
    }

    /** 产品图谱：产品 → 组件 → 供应商 */
    fun productGraph(product: Product): Pair<List<GraphNode>, List<GraphEdge>> {
        // Unlike enterpriseGraph, the center here has null in the slot where an enterprise name
        // would go.
        val nodes = mutableListOf(GraphNode("center", product.name, 0, LaborType.FRIENDLY, null, 0, NodeType.PRODUCT))
        val edges = mutableListOf<GraphEdge>()
        // Each part adds two nodes and two edges, so a product with n parts gives 2n + 1 nodes and
        // 2n edges; the first product's four parts give 9 nodes and 8 edges. An empty part list
        // leaves only the center.
        product.supplyChain.forEachIndexed { i, p ->
            val cid = "comp_$i"; val sid = "sup_$i"
            // Component nodes sit at level 1 and carry the supplier name and labour type, but
            // their dispute count is fixed at 0. Disputes appear only on the matching supplier
            // node.
            nodes += GraphNode(cid, p.component, 1, p.laborType, p.supplier, 0, NodeType.COMPONENT)
            edges += GraphEdge("center", cid, "构成")
            // Supplier nodes are not shared, because comp_i and sup_i reuse the part index. The
            // same supplier behind several parts, like the in-house steps of the first product,
            // becomes one level-2 node per part.
            nodes += GraphNode(sid, p.supplier, 2, p.laborType, p.supplier, p.laborDisputes, NodeType.ENTERPRISE)
            // Edges form a separate center → component → supplier chain for each part, with no
            // edges linking one part's nodes to another's.
            edges += GraphEdge(cid, sid, "供应")
        }
        return nodes to edges
    }

    /** 按名称取企业 */
    fun enterpriseByName(name: String): Enterprise? = enterprises.firstOrNull { it.name == name }
}
