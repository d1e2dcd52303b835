package com.evvivan.webview.network.models

/**
 * A selectable language: English name, name in the language itself, and its code.
 */
data class CustomerLanguageModel(val name: String, val nativeName: String, val code: String)
