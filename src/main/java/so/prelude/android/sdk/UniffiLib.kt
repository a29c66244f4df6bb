/*
 * Declares the native library's exported functions as a JNA interface, so each Kotlin call here
 * goes straight to the symbol of the same name. INSTANCE loads the library once, on first access,
 * and checks the contract version and the per-function checksums before handing it out. As a
 * result, every wrapper in Prelude.kt, which all go through INSTANCE, runs against a checked
 * library. The functions form three groups: the API calls with their checksum and contract-version
 * getters, buffer management for moving arguments and results, and per-result-type future
 * functions that share a Long handle.
 */
package so.prelude.android.sdk

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

/**
 * JNA matches methods to exported symbols by name, so method names must stay exactly as the
 * library exports them; parameter names play no part in the lookup.
 */
internal interface UniffiLib : Library {
    companion object {
        /**
         * by lazy runs the block once under a lock. If a check throws, the exception reaches the
         * first caller, and because lazy does not cache failures, the next access loads and checks
         * again.
         */
        internal val INSTANCE: UniffiLib by lazy {
            val lib = Native.load(findLibraryName("prelude"), UniffiLib::class.java)
            // The checks run before the instance is published, so no API function is called on a
            // library whose contract or checksums do not match.
            uniffiCheckContractApiVersion(lib)
            uniffiCheckApiChecksums(lib)
            lib
        }
    }

    /**
     * Each API call takes the status last and returns a RustBuffer of UTF-8 text, which
     * FfiConverterString.lift copies and then frees.
     */
    fun uniffi_prelude_fn_func_core_version(uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
fun uniffi_prelude_fn_func_default_endpoint(uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
fun uniffi_prelude_fn_func_dispatch_id(uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
/**
 * Both arguments are buffers passed by value; the result holds a byte array with a length prefix,
 * read by FfiConverterByteArray.
 */
fun uniffi_prelude_fn_func_generate_payload(`signals`: RustBuffer.ByValue,`secret`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * Allocates through the core's allocator; Kotlin releases such buffers only through
     * ffi_prelude_rustbuffer_free, never by itself.
     */
    fun ffi_prelude_rustbuffer_alloc(`size`: Long,
    uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue

    /**
     * Builds a RustBuffer from a ForeignBytes slice with an Int length.
     */
    fun ffi_prelude_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue,
    uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue

    /**
     * Takes the buffer by value, and liftBytes calls it after copying, so the data pointer must
     * not be read once this returns.
     */
    fun ffi_prelude_rustbuffer_free(`buf`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus, ): Unit

    fun ffi_prelude_rustbuffer_reserve(`buf`: RustBuffer.ByValue,`additional`: Long,
    uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue

    /**
     * Future functions come in one group per result type. poll takes a continuation callback plus
     * callbackData, cancel and free take only the handle, and complete is the only one that
     * reports a status and yields the value.
     */
    fun ffi_prelude_rust_future_poll_u8(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, ): Unit

    fun ffi_prelude_rust_future_cancel_u8(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_free_u8(`handle`: Long, ): Unit

    /**
     * Unsigned results use the signed Kotlin type of the same width; for example, a u8 of 200
     * reads as the Byte -56.
     */
    fun ffi_prelude_rust_future_complete_u8(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, ): Byte

    fun ffi_prelude_rust_future_poll_i8(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, ): Unit

    fun ffi_prelude_rust_future_cancel_i8(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_free_i8(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_complete_i8(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, ): Byte

    fun ffi_prelude_rust_future_poll_u16(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, ): Unit

    fun ffi_prelude_rust_future_cancel_u16(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_free_u16(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_complete_u16(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, ): Short

    fun ffi_prelude_rust_future_poll_i16(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, ): Unit

    fun ffi_prelude_rust_future_cancel_i16(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_free_i16(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_complete_i16(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, ): Short

    fun ffi_prelude_rust_future_poll_u32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, ): Unit

    fun ffi_prelude_rust_future_cancel_u32(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_free_u32(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_complete_u32(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, ): Int

    fun ffi_prelude_rust_future_poll_i32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, ): Unit

    fun ffi_prelude_rust_future_cancel_i32(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_free_i32(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_complete_i32(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, ): Int

    fun ffi_prelude_rust_future_poll_u64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, ): Unit

    fun ffi_prelude_rust_future_cancel_u64(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_free_u64(`handle`: Long, ): Unit

    /**
     * u64 also maps to Long, so values above Long.MAX_VALUE appear negative.
     */
    fun ffi_prelude_rust_future_complete_u64(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, ): Long

    fun ffi_prelude_rust_future_poll_i64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, ): Unit

    fun ffi_prelude_rust_future_cancel_i64(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_free_i64(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_complete_i64(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, ): Long

    fun ffi_prelude_rust_future_poll_f32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, ): Unit

    fun ffi_prelude_rust_future_cancel_f32(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_free_f32(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_complete_f32(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, ): Float

    fun ffi_prelude_rust_future_poll_f64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, ): Unit

    fun ffi_prelude_rust_future_cancel_f64(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_free_f64(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_complete_f64(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, ): Double

    fun ffi_prelude_rust_future_poll_pointer(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, ): Unit

    fun ffi_prelude_rust_future_cancel_pointer(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_free_pointer(`handle`: Long, ): Unit

    /**
     * Pointer results come back as a raw JNA Pointer for the caller to interpret.
     */
    fun ffi_prelude_rust_future_complete_pointer(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, ): Pointer

    fun ffi_prelude_rust_future_poll_rust_buffer(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, ): Unit

    fun ffi_prelude_rust_future_cancel_rust_buffer(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_free_rust_buffer(`handle`: Long, ): Unit

    /**
     * Buffer results arrive by value and are freed through ffi_prelude_rustbuffer_free like any
     * other buffer.
     */
    fun ffi_prelude_rust_future_complete_rust_buffer(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, ): RustBuffer.ByValue

    fun ffi_prelude_rust_future_poll_void(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, ): Unit

    fun ffi_prelude_rust_future_cancel_void(`handle`: Long, ): Unit

    fun ffi_prelude_rust_future_free_void(`handle`: Long, ): Unit

    /**
     * The void group still reports failure through the status, even though complete returns
     * nothing.
     */
    fun ffi_prelude_rust_future_complete_void(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, ): Unit

    /**
     * Checksum getters take no status; uniffiCheckApiChecksums compares each one against a
     * constant.
     */
    fun uniffi_prelude_checksum_func_core_version( ): Short

    fun uniffi_prelude_checksum_func_default_endpoint( ): Short

    fun uniffi_prelude_checksum_func_dispatch_id( ): Short

    fun uniffi_prelude_checksum_func_generate_payload( ): Short

    /**
     * Read by uniffiCheckContractApiVersion before any checksum is compared.
     */
    fun ffi_prelude_uniffi_contract_version( ): Int

}
