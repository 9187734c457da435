package android.gpswox.com.gpswoxclientv3

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/** Robolectric instruments every class whose package starts with "android."; the app's own package does, and
 *  its classes must run as they are. */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    /**
     * Starts from Robolectric's own configuration and only adds the exclusion, so framework
     * classes are still instrumented.
     */
    override fun createClassLoaderConfig(method: FrameworkMethod?): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotInstrumentPackage("android.gpswox.")
            .build()
}
