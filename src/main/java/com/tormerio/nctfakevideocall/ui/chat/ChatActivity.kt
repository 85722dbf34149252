package com.tormerio.nctfakevideocall.ui.chat

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tormerio.nctfakevideocall.model.ArtistApi

/** Shows the name of the artist that it was handed. */
class ChatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getParcelableExtra<ArtistApi>("artist")?.name })
    }
}
