package so.prelude.android.sdk

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

// Its own class, so surefire's fresh JVM has not loaded UniffiLib before it.
class LoadingTest {
    @Test
    fun overriddenNameIsLoadedAndAFailedLoadIsTriedAgain() {
        System.setProperty("uniffi.component.prelude.libraryOverride", "prelude-missing")
        try {
            assertFailsWith<UnsatisfiedLinkError> { UniffiLib.INSTANCE }
        } finally {
            System.clearProperty("uniffi.component.prelude.libraryOverride")
        }
        assertEquals(26, UniffiLib.INSTANCE.ffi_prelude_uniffi_contract_version())
    }
}
