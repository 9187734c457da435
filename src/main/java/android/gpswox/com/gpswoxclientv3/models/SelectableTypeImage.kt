/*
 * Extends TypeImage with a mutable selection flag, which the constructor sets after the superclass
 * stores the name, image id and type.
 */
package android.gpswox.com.gpswoxclientv3.models

class SelectableTypeImage : TypeImage {
    var isSelected: Boolean = false

    constructor(name: String, imageId: Int, type: Int, isSelected: Boolean) : super(name, imageId, type) {
        this.isSelected = isSelected
    }
}
