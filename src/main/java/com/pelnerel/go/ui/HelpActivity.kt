/*
 * Sets up the help screen: a back button, a version label, a contact entry that copies to the
 * clipboard, two entries that open legal texts, a feedback dialog and a switch for anonymous usage
 * statistics. The legal texts live inline here and reach LegalTextActivity as intent extras, which
 * then displays them. Feedback goes from the dialog into submitFeedback, which sends Analytics
 * only the text length, copies a formatted report to the clipboard and then opens the system share
 * chooser. The switch reads and writes Analytics.isEnabled, and Analytics.init runs before that
 * value is read.
 */
package com.pelnerel.go.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.pelnerel.go.BuildConfig
import com.pelnerel.go.R
import com.pelnerel.go.util.Analytics

class HelpActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        // finish() closes only this screen and returns to the activity that launched it.
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        // The version comes from BuildConfig, so the label follows the build's version name
        // without code edits.
        findViewById<TextView>(R.id.tv_version).text = "双休购 v${BuildConfig.VERSION_NAME}"
        findViewById<TextView>(R.id.tv_contact).setOnClickListener {
            // The number is copied, not dialled or opened, and the toast tells the user to add it
            // in QQ.
            copyText("100000001", "QQ 号已复制，去 QQ 加好友联系我们吧")
        }

        findViewById<View>(R.id.entry_privacy).setOnClickListener {
            // The full policy text travels in the intent extra, so changing the policy means
            // changing this string. The statistics switch it mentions is the one wired at the end
            // of onCreate.
            openLegal(
                "隐私政策",
                "隐私政策\n\n" +
                    "生效日期：2026 年 08 月 25 日\n\n" +
                    "一、引言\n" +
                    "「双休购」（以下简称\"本应用\"）尊重并保护您的个人信息。本隐私政策旨在说明本应用如何收集、使用、存储和保护您的信息，请在使用前仔细阅读。\n\n" +
                    "二、信息的收集与使用\n" +
                    "本应用为本地应用，不设账号体系。您在应用内产生的个人内容数据（包括但不限于投票记录、购物车、订单、收藏、收货地址、优惠券、社区帖子、反馈内容等）均仅保存在您的设备本地，本应用不会将这些内容上传至任何服务器，也不会与任何第三方共享。\n\n" +
                    "为判断产品是否真正被使用，本应用会发送一条**匿名使用统计**：仅包含一个随机生成的设备编号（首次启动时生成，非 IMEI/AndroidID/MAC/手机号，卸载重装即重置）、功能事件名（如“启动 App”“投票”“提交订单”）、数量级指标（投票总数、订单金额、积分等）、App 版本号与时间戳。**不会上传您的反馈正文、订单内容、收货地址、社区帖子内容与搜索关键词**，也无法据此识别您本人。\n" +
                    "您可在「帮助中心 → 隐私与匿名统计」中随时关闭该统计；关闭后本应用不再产生任何统计网络请求。\n\n" +
                    "本应用不收集您的姓名、手机号码、身份证号码、地理位置、通讯录、短信、相册等个人敏感信息。\n\n" +
                    "三、权限使用说明\n" +
                    "本应用仅申请网络访问权限（INTERNET、ACCESS_NETWORK_STATE），用于获取知识图谱数据、云端匿名统计及后续功能扩展（如在线说明、版本更新检查等），不会读取您的个人文件。\n\n" +
                    "四、信息的存储与安全\n" +
                    "所有数据均存储于您设备本地。卸载本应用或清除应用数据后，相关数据将一并删除，且不可恢复。\n\n" +
                    "五、未成年人保护\n" +
                    "本应用不针对未成年人收集任何个人信息。\n\n" +
                    "六、联系我们\n" +
                    "如您对本隐私政策有任何疑问、意见或建议，可通过以下方式联系我们：\n" +
                    "QQ：100000001\n\n" +
                    "七、政策更新\n" +
                    "本隐私政策可能随版本更新而调整，调整后的政策将在本页面公布，并在应用内同步更新。\n\n" +
                    "（最近更新：2026 年 09 月 22 日，新增「匿名使用统计」说明与开关）"
            )
        }
        findViewById<View>(R.id.entry_agreement).setOnClickListener {
            openLegal(
                "用户服务协议",
                "用户服务协议\n\n" +
                    "生效日期：2026 年 08 月 25 日\n\n" +
                    "欢迎使用「双休购」！在您使用本应用前，请仔细阅读并充分理解本用户服务协议（以下简称\"本协议\"）。\n\n" +
                    "一、服务说明\n" +
                    "双休购是一款倡导\"用消费投票、倒逼双休普及\"理念的移动应用，为用户提供实行双休制度的企业/工厂的商品浏览、消费投票、供应链透明度查看、厂商数据库查询、知识图谱可视化、社区互动等功能。\n\n" +
                    "二、内容与数据说明\n" +
                    "1. 本应用内的商品、商家、供应链、劳动权益、反馈、评论等内容均为演示数据，仅用于功能展示与概念验证，不构成真实的商品销售、交易承诺或任何商业保证。\n" +
                    "2. 本应用当前不提供真实支付、真实物流与真实交易服务。\n\n" +
                    "三、用户行为规范\n" +
                    "您承诺在使用本应用过程中遵守法律法规，不发布违法、侵权、虚假或有害信息，不利用本应用从事任何违法活动。\n\n" +
                    "四、知识产权\n" +
                    "本应用及其全部内容（包括但不限于界面设计、程序代码、图形、文字等）的知识产权归开发者所有，未经许可不得擅自使用、复制或传播。\n\n" +
                    "五、免责声明\n" +
                    "1. 本应用为概念演示版本，正式商业运营需接入真实商家库、支付系统与后端服务。\n" +
                    "2. 演示数据不构成任何商业承诺，开发者不对演示数据的准确性作任何保证。\n" +
                    "3. 因不可抗力、系统维护、网络故障等原因导致的服务中断，开发者不承担责任。\n\n" +
                    "六、协议变更\n" +
                    "本协议可能随版本更新而调整，调整后的协议将在本页面公布。\n\n" +
                    "七、联系我们\n" +
                    "QQ：100000001"
            )
        }
        findViewById<View>(R.id.btn_feedback).setOnClickListener {
            showFeedbackDialog()
        }

        val swAnalytics = findViewById<SwitchCompat>(R.id.swAnalytics)
        // init runs before isEnabled is read, and the switch's starting state is taken from that
        // value.
        Analytics.init(this)
        // The checked state is set before the listener is attached, so this first assignment does
        // not write back to Analytics.
        swAnalytics.isChecked = Analytics.isEnabled
        swAnalytics.setOnCheckedChangeListener { _, checked -> Analytics.isEnabled = checked }
    }

    /**
     * Both legal entries use this helper, so the title and body always use the same extra keys
     * that LegalTextActivity defines.
     */
    private fun openLegal(title: String, content: String) {
        startActivity(
            Intent(this, LegalTextActivity::class.java)
                .putExtra(LegalTextActivity.EXTRA_TITLE, title)
                .putExtra(LegalTextActivity.EXTRA_CONTENT, content)
        )
    }

    /**
     * This replaces whatever primary clip the system held. The toast is shown right after
     * setPrimaryClip returns.
     */
    private fun copyText(text: String, toast: String) {
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("label", text))
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show()
    }

    // ===== 意见反馈 =====
    // 反馈会复制到剪贴板，并弹出系统分享面板发给开发者。
    private fun showFeedbackDialog() {
        val input = EditText(this).apply {
            hint = "描述你遇到的问题或建议…"
            textSize = 15f
            gravity = Gravity.TOP
            setPadding(24, 24, 24, 24)
            minLines = 4
        }
        MaterialAlertDialogBuilder(this)
            .setTitle("意见反馈")
            .setMessage("你的反馈我们会认真查看。提交后可通过 QQ 100000001 发送给我们。")
            .setView(input)
            .setPositiveButton("提交") { _, _ ->
                val text = input.text.toString().trim()
                // The text is trimmed first, so input made only of spaces or newlines counts as
                // empty and nothing is submitted.
                if (text.isEmpty()) {
                    Toast.makeText(this, "请先填写反馈内容", Toast.LENGTH_SHORT).show()
                } else {
                    submitFeedback(text)
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun submitFeedback(text: String) {
        // Only the character count is tracked. For example, "slow app" gives len 8, and the text
        // itself never reaches Analytics.
        Analytics.track("help_feedback", mapOf("len" to text.length))
        // The report is a header, the version, the device, a blank line, the user's text, another
        // blank line and a contact line with no trailing newline.
        val payload = buildString {
            appendLine("【双休购反馈】")
            appendLine("版本：v${BuildConfig.VERSION_NAME}")
            appendLine("设备：${Build.MANUFACTURER} ${Build.MODEL}")
            appendLine()
            appendLine(text)
            appendLine()
            append("（联系 QQ：100000001）")
        }
        // The report is copied before the chooser opens, so it stays on the clipboard if sharing
        // is cancelled or fails.
        copyText(payload, "反馈已复制到剪贴板")
        // 再弹出系统分享面板
        runCatching {
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, payload)
            }
            // createChooser shows a picker every time instead of reusing a default app, and the
            // payload is sent as plain text in EXTRA_TEXT.
            startActivity(Intent.createChooser(send, "发送反馈给开发者"))
        }.onFailure {
            // The fallback names the QQ contact, and the report is still on the clipboard from the
            // copy above.
            Toast.makeText(this, "请通过 QQ 100000001 联系我们", Toast.LENGTH_LONG).show()
        }
    }
}
