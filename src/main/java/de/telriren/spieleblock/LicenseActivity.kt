/*
 * Shows the license layout and gives its toolbar a FinishClickListener built with this activity;
 * onCreate does nothing else.
 */
package de.telriren.spieleblock

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.listeners.FinishClickListener

class LicenseActivity : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license)
        findViewById<Toolbar>(R.id.toolbar_license).setOnClickListener( FinishClickListener(this) )
    }
}
