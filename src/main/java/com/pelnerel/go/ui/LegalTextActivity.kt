/*
 * Shows a title and a body read from the launching Intent under EXTRA_TITLE and EXTRA_CONTENT,
 * with a back button that finishes the activity.
 */
package com.pelnerel.go.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelnerel.go.R

/**
 * 通用法律文本展示页。
 * Intent: EXTRA_TITLE（标题）、EXTRA_CONTENT（正文）。
 */
class LegalTextActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legal_text)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        // A missing title falls back to a default heading and a missing body to empty text, so an
        // Intent without extras still opens.
        val title = intent.getStringExtra(EXTRA_TITLE) ?: "法律文本"
        val content = intent.getStringExtra(EXTRA_CONTENT) ?: ""
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_content).text = content
    }

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_CONTENT = "content"
    }
}
