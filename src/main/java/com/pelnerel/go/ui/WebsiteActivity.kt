package com.pelnerel.go.ui

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/** 官方网站：在应用内打开本站首页。 */
class WebsiteActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this).apply { webViewClient = WebViewClient() }
        setContentView(web)
        web.loadUrl(SITE)
    }

    companion object {
        const val SITE = "https://www.kg-host.example/"
    }
}
