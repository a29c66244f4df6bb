/*
 * Collects name=value arguments in order, lets --secret take the next argument as the key, then
 * prints the core strings and the payload built from them.
 */
import so.prelude.android.sdk.Signals
import so.prelude.android.sdk.coreVersion
import so.prelude.android.sdk.defaultEndpoint
import so.prelude.android.sdk.dispatchId
import so.prelude.android.sdk.generatePayload

// The library's example: signals as name=value arguments, and an optional --secret VALUE.
fun main(args: Array<String>) {
    val signals = LinkedHashMap<String, String>()
    var secret: String? = null
    val rest = args.iterator()
    // Calling rest.next() inside the loop consumes the secret value, so it never becomes a signal;
    // a trailing --secret with nothing after it is stored as a signal instead.
    for (arg in rest) {
        if (arg == "--secret" && rest.hasNext()) {
            secret = rest.next()
        } else {
            // An argument with no '=' becomes a name with an empty value, and "a=b=c" gives name
            // "a" and value "b=c".
            signals[arg.substringBefore('=')] = arg.substringAfter('=', "")
        }
    }
    println("core version: ${coreVersion()}")
    println("default endpoint: ${defaultEndpoint()}")
    println("dispatch id: ${dispatchId()}")
    println("payload:")
    print(String(generatePayload(Signals(signals), secret), Charsets.UTF_8))
}
