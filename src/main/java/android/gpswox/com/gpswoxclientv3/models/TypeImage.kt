/*
 * Open base class holding a name, an image id and a type, all mutable; the init block assigns the
 * name parameter to its property.
 */
package android.gpswox.com.gpswoxclientv3.models

open class TypeImage(name: String, var imageId: Int, var type: Int) {
    var name: String = ""
    init {
        this.name = name
    }
}
