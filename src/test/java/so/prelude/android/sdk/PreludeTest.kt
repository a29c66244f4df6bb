/*
 * Tests the generated bindings against the native library: the plain string calls, how a payload
 * is laid out and signed, the version and checksum checks run at load, how a call status turns
 * into an exception, and how use disposes objects.
 */
package so.prelude.android.sdk

import java.lang.reflect.Proxy
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

class PreludeTest {
    @Test
    fun coreStringsComeBackThroughTheLibrary() {
        assertTrue(coreVersion().isNotEmpty())
        assertEquals("http://localhost:8080", defaultEndpoint())
        val first = dispatchId()
        assertEquals(36, first.length)
        // Each call must give a fresh id.
        assertNotEquals(first, dispatchId())
    }

    @Test
    fun payloadHasALineEachSignalAndASignatureForTheSecret() {
        val signals = Signals(mapOf("os" to "linux", "model" to "x1"))
        // With no secret there is one "name=value\n" line per signal, in the map's insertion
        // order, and no signature line.
        assertEquals("os=linux\nmodel=x1\n", String(generatePayload(signals, null)))
        val signed = String(generatePayload(signals, "abc")).lines()
        assertEquals(listOf("os=linux", "model=x1"), signed.take(2))
        // A secret adds a third line of 16 lowercase hex digits, and changing one character of the
        // secret must change it.
        assertTrue(Regex("signature=[0-9a-f]{16}").matches(signed[2]))
        assertNotEquals(signed[2], String(generatePayload(signals, "abd")).lines()[2])
    }

    @Test
    fun versionOrChecksumMismatchStopsLoading() {
        // A dynamic proxy implements UniffiLib, returning the given version, fixed checksums for
        // three functions, and payloadChecksum for every other method.
        fun lib(version: Int, payloadChecksum: Short) = Proxy.newProxyInstance(
            UniffiLib::class.java.classLoader, arrayOf(UniffiLib::class.java),
        ) { _, method, _ ->
            when (method.name) {
                "ffi_prelude_uniffi_contract_version" -> version
                "uniffi_prelude_checksum_func_core_version" -> 23507.toShort()
                "uniffi_prelude_checksum_func_default_endpoint" -> (-31627).toShort()
                "uniffi_prelude_checksum_func_dispatch_id" -> (-22789).toShort()
                else -> payloadChecksum
            }
        } as UniffiLib
        uniffiCheckContractApiVersion(lib(26, 0))
        assertFailsWith<RuntimeException> { uniffiCheckContractApiVersion(lib(25, 0)) }
        // Only the exact expected checksum for the remaining function passes; 1 makes the check
        // throw.
        uniffiCheckApiChecksums(lib(26, (-16521).toShort()))
        assertFailsWith<RuntimeException> { uniffiCheckApiChecksums(lib(26, 1)) }
    }

    @Test
    fun callStatusBecomesTheMatchingException() {
        fun check(code: Int, message: String?): String? {
            val status = UniffiRustCallStatus()
            status.code = code.toByte()
            // The message is lowered into the buffer so the status check can read it back.
            if (message != null) status.error_buf = FfiConverterString.lower(message)
            return try {
                uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
                null
            } catch (e: InternalException) {
                e.message
            }
        }
        assertEquals(null, check(0, null))
        // With the null error handler, code 1 cannot build a typed error and reports a generic
        // one.
        assertEquals("Unexpected CALL_ERROR", check(1, "typed"))
        assertEquals("boom", check(2, "boom"))
        // Code 2 uses the buffer's message, or "Rust panic" when none was set.
        assertEquals("Rust panic", check(2, null))
        assertEquals("Unknown rust call status: 3", check(3, null))
    }

    @Test
    fun useDestroysAndKeepsTheBlocksResult() {
        var destroyed = 0
        // destroy counts its calls and then throws, to show what use does with that failure.
        val item = object : Disposable {
            override fun destroy() {
                destroyed++
                throw IllegalStateException("destroy failed")
            }
        }
        // The block's result is returned even though destroy throws.
        assertEquals(7, item.use { 7 })
        assertEquals(1, destroyed)
        // When the block throws, its exception wins over destroy's, and destroy still runs.
        assertFailsWith<ArithmeticException> { item.use { throw ArithmeticException() } }
        assertEquals(2, destroyed)
        val none: Disposable? = null
        // use on a null receiver still runs the block.
        assertEquals("ran", none.use { "ran" })
    }
}
