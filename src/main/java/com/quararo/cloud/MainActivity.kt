package com.quararo.cloud

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The Compose content is set only after super.onCreate has initialised the activity.
        super.onCreate(savedInstanceState)
        setContent { MzansiCloudApp() }
    }
}
