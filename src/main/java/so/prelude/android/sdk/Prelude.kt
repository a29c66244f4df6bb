/*
 * Bridges Kotlin callers to a native core loaded through JNA. Each public function runs one native
 * call through uniffiRustCall, which hands a fresh UniffiRustCallStatus to the native side and
 * throws InternalException if the status comes back as anything but success. Arguments travel as
 * RustBuffer values: strings are raw UTF-8 bytes, while optional strings and Signals are
 * serialized with big-endian length prefixes through a DataOutputStream. Results come back the
 * same way and are copied into Kotlin objects before the native buffer is freed, with allocation
 * and release both going through the core's own buffer functions.
 */
package so.prelude.android.sdk

import com.sun.jna.Callback
import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

/**
 * Codes the native side writes into UniffiRustCallStatus.code: 0 is success, 1 is a declared error
 * with its payload in error_buf, and 2 is an unexpected failure such as a panic.
 */
const val UNIFFI_CALL_SUCCESS = 0.toByte()
const val UNIFFI_CALL_ERROR = 1.toByte()
const val UNIFFI_CALL_UNEXPECTED_ERROR = 2.toByte()

private inline fun <U, reified E : Exception> uniffiRustCallWithError(
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
    callback: (UniffiRustCallStatus) -> U,
): U {
    // A fresh status is made for each call and starts at success; the native function overwrites
    // code and error_buf through the pointer JNA passes.
    var status = UniffiRustCallStatus()
    val returnValue = callback(status)
    // The status is checked only after the call returns, so on any non-success code the return
    // value is dropped and the exception is thrown instead.
    uniffiCheckCallStatus(errorHandler, status)
    return returnValue
}

internal fun <E : Exception> uniffiCheckCallStatus(
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
    status: UniffiRustCallStatus,
) {
    if (status.isSuccess()) {
        return
    }
    if (status.isError()) {
        // The handler takes over error_buf; for calls with no error type it frees the buffer and
        // reports an unexpected error.
        throw errorHandler.lift(status.error_buf)
    }
    if (status.isPanic()) {
        // A panic may carry a UTF-8 message in error_buf, which lift copies and then frees; an
        // empty buffer gets a fixed message instead.
        if (status.error_buf.len > 0) {
            throw InternalException(FfiConverterString.lift(status.error_buf))
        } else {
            throw InternalException("Rust panic")
        }
    }
    // Any code other than 0, 1 or 2 ends here; for example, code 7 gives "Unknown rust call
    // status: 7".
    throw InternalException("Unknown rust call status: ${status.code}")
}

private inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U {
    return uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)
}

/**
 * Runs block and then destroy() even when block throws. A failure in destroy is swallowed, so it
 * never replaces the block's result or exception, and a null receiver skips destroy.
 */
inline fun <T : Disposable?, R> T.use(block: (T) -> R): R {
    try {
        return block(this)
    } finally {
        try {
            this?.destroy()
        } catch (e: Throwable) {
        }
    }
}

/**
 * Runs a Kotlin call and records any Exception into callStatus as code 2 with its toString() text
 * instead of throwing. Throwables that are not Exceptions still propagate.
 */
internal inline fun <T> uniffiTraitInterfaceCall(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
) {
    try {
        writeReturn(makeCall())
    } catch (e: kotlin.Exception) {
        callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
        callStatus.error_buf = FfiConverterString.lower(e.toString())
    }
}

internal inline fun<T, reified E: Throwable> uniffiTraitInterfaceCallWithError(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
    lowerError: (E) -> RustBuffer.ByValue
) {
    try {
        writeReturn(makeCall())
    } catch(e: kotlin.Exception) {
        // The reified E lets the catch test the runtime type: exceptions of type E are lowered as
        // declared errors with code 1, and anything else becomes code 2.
        if (e is E) {
            callStatus.code = UNIFFI_CALL_ERROR
            callStatus.error_buf = lowerError(e)
        } else {
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            callStatus.error_buf = FfiConverterString.lower(e.toString())
        }
    }
}

// A system property can override the name of the native library to load
@Synchronized
internal fun findLibraryName(componentName: String): String {
    // For component "prelude" the property key is uniffi.component.prelude.libraryOverride;
    // without that property the name is always "prelude", whatever componentName is.
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    return "prelude"
}

private inline fun <reified Lib : Library> loadIndirect(componentName: String): Lib {
    // Loads the library without the contract and checksum checks that UniffiLib.INSTANCE runs.
    return Native.load<Lib>(findLibraryName(componentName), Lib::class.java)
}

internal fun uniffiCheckContractApiVersion(lib: UniffiLib) {
    val contractApiVersion = lib.ffi_prelude_uniffi_contract_version()
    // The library must report exactly 26; any other value throws before INSTANCE is handed out.
    if (26 != contractApiVersion) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

internal fun uniffiCheckApiChecksums(lib: UniffiLib) {
    // Each exported function reports a checksum that must equal the constant here; one mismatch
    // throws and stops the library from being used.
    if (lib.uniffi_prelude_checksum_func_core_version() != 23507.toShort()) throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    if (lib.uniffi_prelude_checksum_func_default_endpoint() != (-31627).toShort()) throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    if (lib.uniffi_prelude_checksum_func_dispatch_id() != (-22789).toShort()) throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    if (lib.uniffi_prelude_checksum_func_generate_payload() != (-16521).toShort()) throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
}

/**
 * Returns a string buffer the core allocates; lift copies its UTF-8 bytes and frees the buffer.
 */
fun coreVersion(): String {
    return FfiConverterString.lift(
        uniffiRustCall() { _status ->
            UniffiLib.INSTANCE.uniffi_prelude_fn_func_core_version(_status)
        }
    )
    
}

fun defaultEndpoint(): String {
    return FfiConverterString.lift(
        uniffiRustCall() { _status ->
            UniffiLib.INSTANCE.uniffi_prelude_fn_func_default_endpoint(_status)
        }
    )
    
}

fun dispatchId(): String {
    return FfiConverterString.lift(
        uniffiRustCall() { _status ->
            UniffiLib.INSTANCE.uniffi_prelude_fn_func_dispatch_id(_status)
        }
    )
    
}

/**
 * signals is lowered as a string map and secret as an optional string; the result buffer holds a
 * byte array with a length prefix.
 */
fun generatePayload(signals: Signals, secret: String?): ByteArray {
    return FfiConverterByteArray.lift(
        uniffiRustCall() { _status ->
            UniffiLib.INSTANCE.uniffi_prelude_fn_func_generate_payload(
                FfiConverterTypeSignals.lower(signals),
                FfiConverterOptionalString.lower(secret),
                _status
            )
        }
    )
    
}

/**
 * Mirrors the native buffer struct field for field. JNA lays out fields in FieldOrder, so the
 * order must match the native definition: capacity is the allocated size and len is the number of
 * bytes in use.
 */
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    @JvmField var capacity: Long = 0
    @JvmField var len: Long = 0
    @JvmField var data: Pointer? = null

    /**
     * ByValue makes JNA pass and return the struct itself rather than a pointer to it.
     */
    class ByValue : RustBuffer(), Structure.ByValue

    companion object {
        internal fun alloc(size: Long): RustBuffer.ByValue = uniffiRustCall() { status ->
            UniffiLib.INSTANCE.ffi_prelude_rustbuffer_alloc(size, status)
        }

        internal fun free(buf: RustBuffer.ByValue) = uniffiRustCall() { status ->
            UniffiLib.INSTANCE.ffi_prelude_rustbuffer_free(buf, status)
        }
    }
}

/**
 * A byte slice with an Int length, taken by ffi_prelude_rustbuffer_from_bytes.
 */
@Structure.FieldOrder("len", "data")
open class ForeignBytes : Structure() {
    @JvmField var len: Int = 0
    @JvmField var data: Pointer? = null

    class ByValue : ForeignBytes(), Structure.ByValue
}

@Structure.FieldOrder("code", "error_buf")
open class UniffiRustCallStatus : Structure() {
    @JvmField var code: Byte = UNIFFI_CALL_SUCCESS
    @JvmField var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    fun isSuccess(): Boolean = code == UNIFFI_CALL_SUCCESS

    fun isError(): Boolean = code == UNIFFI_CALL_ERROR

    fun isPanic(): Boolean = code == UNIFFI_CALL_UNEXPECTED_ERROR
}

internal interface UniffiRustFutureContinuationCallback : Callback

interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E
}

// For calls that declare no error type: a code 1 from them is itself unexpected.
object UniffiNullRustCallStatusErrorHandler : UniffiRustCallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}

class InternalException(message: String) : kotlin.Exception(message)

interface Disposable {
    fun destroy()
}

/**
 * Holds the signals that generatePayload sends to the core as string pairs.
 */
data class Signals(
    var `values`: Map<String, String>
)

// Copies the bytes out of a buffer the core returned, then frees it.
private fun liftBytes(buf: RustBuffer.ByValue): ByteArray {
    try {
        // A null data pointer yields an empty array; len is narrowed to Int for the copy.
        return buf.data?.getByteArray(0, buf.len.toInt()) ?: ByteArray(0)
    } finally {
        // The buffer is freed in finally, so it is released even if the copy throws.
        RustBuffer.free(buf)
    }
}

// Copies bytes into a buffer from the core's allocator; the callee frees it.
private fun lowerBytes(bytes: ByteArray): RustBuffer.ByValue {
    val buf = RustBuffer.alloc(bytes.size.toLong())
    // Nothing is written when the allocation returned no data pointer.
    buf.data?.write(0, bytes, 0, bytes.size)
    return buf
}

/**
 * Serializes into memory first, so the exact size is known before the native buffer is allocated.
 */
private inline fun lowerInto(write: (DataOutputStream) -> Unit): RustBuffer.ByValue {
    val bytes = ByteArrayOutputStream()
    write(DataOutputStream(bytes))
    return lowerBytes(bytes.toByteArray())
}

object FfiConverterString {
    fun lift(value: RustBuffer.ByValue): String = String(liftBytes(value), Charsets.UTF_8)

    fun lower(value: String): RustBuffer.ByValue = lowerBytes(value.toByteArray(Charsets.UTF_8))

    fun write(value: String, buf: DataOutputStream) {
        val bytes = value.toByteArray(Charsets.UTF_8)
        // The length prefix is a 4-byte big-endian count of UTF-8 bytes, not characters: "hé"
        // writes 00 00 00 03 68 C3 A9.
        buf.writeInt(bytes.size)
        buf.write(bytes)
    }
}

object FfiConverterOptionalString {
    fun lower(value: String?): RustBuffer.ByValue = lowerInto { buf ->
        if (value == null) {
            buf.writeByte(0)
        } else {
            buf.writeByte(1)
            FfiConverterString.write(value, buf)
        }
    }
}

object FfiConverterByteArray {
    fun lift(value: RustBuffer.ByValue): ByteArray {
        // ByteBuffer defaults to big-endian, which matches the 4-byte length prefix: 00 00 00 02
        // AA BB yields [AA, BB].
        val buf = ByteBuffer.wrap(liftBytes(value))
        return ByteArray(buf.getInt()).also { buf.get(it) }
    }
}

object FfiConverterMapStringString {
    fun write(value: Map<String, String>, buf: DataOutputStream) {
        // Writes the entry count first, then each key followed by its value, in the map's
        // iteration order.
        buf.writeInt(value.size)
        value.forEach { (k, v) ->
            FfiConverterString.write(k, buf)
            FfiConverterString.write(v, buf)
        }
    }
}

object FfiConverterTypeSignals {
    fun lower(value: Signals): RustBuffer.ByValue = lowerInto { buf ->
        FfiConverterMapStringString.write(value.`values`, buf)
    }
}
