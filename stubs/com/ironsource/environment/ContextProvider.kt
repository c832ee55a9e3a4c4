// Stand-in for the outside ironSource SDK's context holder (that SDK can't be had here).
package com.ironsource.environment

import android.content.Context

class ContextProvider private constructor() {

    @Volatile
    private var applicationContext: Context? = null

    fun getApplicationContext(): Context? = applicationContext

    fun updateAppContext(context: Context) {
        applicationContext = context.applicationContext
    }

    companion object {
        private val instance = ContextProvider()

        @JvmStatic
        fun getInstance() = instance
    }
}
