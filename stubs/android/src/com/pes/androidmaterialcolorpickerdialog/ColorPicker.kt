// Replacement for com.pes.androidmaterialcolorpickerdialog (Material colour picker dialog, not served):
// a small dialog with a preview, red/green/blue sliders and a select button; only the members the
// app calls (constructor with the start colour, enableAutoClose, setCallback, show).
package com.pes.androidmaterialcolorpickerdialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

class ColorPicker(
    activity: Activity,
    private var red: Int,
    private var green: Int,
    private var blue: Int
) : Dialog(activity) {

    private var callback: ColorPickerCallback? = null
    private var autoClose = false

    private lateinit var preview: View
    /**
     * The colour code is only shown here; the library's dialog shows it in a field where typing a
     * hex code sets the colour, while this one offers no way to type one.
     */
    private lateinit var hexText: TextView

    /** Closes the dialog once a colour is selected. */
    fun enableAutoClose() {
        autoClose = true
    }

    fun setCallback(listener: ColorPickerCallback) {
        callback = listener
    }

    private val color: Int
        get() = Color.rgb(red, green, blue)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("Color")
        val density = context.resources.displayMetrics.density
        val pad = (16 * density).toInt()

        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(pad, pad, pad, pad)

        preview = View(context)
        root.addView(preview, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (64 * density).toInt()))

        hexText = TextView(context)
        hexText.setPadding(0, pad / 2, 0, pad / 2)
        root.addView(hexText)

        root.addView(slider("R", red) { red = it })
        root.addView(slider("G", green) { green = it })
        root.addView(slider("B", blue) { blue = it })

        val select = Button(context)
        select.text = "Select"
        select.setOnClickListener {
            callback?.onColorChosen(color)
            if (autoClose) dismiss()
        }
        root.addView(select)

        setContentView(root)
        showColor()
    }

    private fun slider(label: String, start: Int, onChange: (Int) -> Unit): View {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        val name = TextView(context)
        name.text = label
        row.addView(name)
        val bar = SeekBar(context)
        bar.max = 255
        bar.progress = start.coerceIn(0, 255)
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                onChange(progress)
                showColor()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        row.addView(bar, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        return row
    }

    private fun showColor() {
        preview.setBackgroundColor(color)
        hexText.text = String.format("#%02X%02X%02X", red, green, blue)
    }
}
