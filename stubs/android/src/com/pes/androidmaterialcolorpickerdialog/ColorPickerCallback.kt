// Replacement for com.pes.androidmaterialcolorpickerdialog (Material colour picker dialog, not served):
// the callback that receives the chosen colour.
package com.pes.androidmaterialcolorpickerdialog

interface ColorPickerCallback {
    /** color is an opaque ARGB colour int. */
    fun onColorChosen(color: Int)
}
