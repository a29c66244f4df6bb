/*
 * Stand-in for the native core that this library binds; the real core can't be had here.
 * It exports only what the Kotlin side calls, with the layouts and wire format of
 * ../shared/FFI.md. The build compiles it into target/native/libprelude.so.
 * Its payload "signature" is an FNV-1a hash, not cryptography.
 */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    uint64_t capacity;
    uint64_t len;
    uint8_t *data;
} RustBuffer;

typedef struct {
    int8_t code;
    RustBuffer error_buf;
} RustCallStatus;

uint32_t ffi_prelude_uniffi_contract_version(void) { return 26; }
uint16_t uniffi_prelude_checksum_func_core_version(void) { return 23507; }
uint16_t uniffi_prelude_checksum_func_default_endpoint(void) { return 33909; }
uint16_t uniffi_prelude_checksum_func_dispatch_id(void) { return 42747; }
uint16_t uniffi_prelude_checksum_func_generate_payload(void) { return 49015; }

RustBuffer ffi_prelude_rustbuffer_alloc(uint64_t size, RustCallStatus *status) {
    (void)status;
    RustBuffer buf = { size, size, calloc(size ? size : 1, 1) };
    return buf;
}

void ffi_prelude_rustbuffer_free(RustBuffer buf, RustCallStatus *status) {
    (void)status;
    free(buf.data);
}

static RustBuffer from_string(const char *text) {
    RustBuffer buf = ffi_prelude_rustbuffer_alloc(strlen(text), NULL);
    memcpy(buf.data, text, buf.len);
    return buf;
}

RustBuffer uniffi_prelude_fn_func_core_version(RustCallStatus *status) {
    (void)status;
    return from_string("0.1.0-stand-in");
}

RustBuffer uniffi_prelude_fn_func_default_endpoint(RustCallStatus *status) {
    (void)status;
    return from_string("http://localhost:8080");
}

RustBuffer uniffi_prelude_fn_func_dispatch_id(RustCallStatus *status) {
    uint8_t b[16];
    FILE *random = fopen("/dev/urandom", "rb");
    if (random == NULL || fread(b, 1, sizeof b, random) != sizeof b) {
        if (random != NULL) fclose(random);
        status->code = 2;
        status->error_buf = from_string("cannot read /dev/urandom");
        return ffi_prelude_rustbuffer_alloc(0, NULL);
    }
    fclose(random);
    b[6] = (b[6] & 0x0f) | 0x40; /* version 4 */
    b[8] = (b[8] & 0x3f) | 0x80; /* RFC 4122 variant */
    char id[37];
    char *out = id;
    for (int i = 0; i < 16; i++) {
        if (i == 4 || i == 6 || i == 8 || i == 10) *out++ = '-';
        out += sprintf(out, "%02x", b[i]);
    }
    return from_string(id);
}

/* Big-endian reads from a buffer that Kotlin lowered. */
static uint32_t read_u32(const uint8_t **p) {
    uint32_t v = ((uint32_t)(*p)[0] << 24) | ((uint32_t)(*p)[1] << 16) | ((uint32_t)(*p)[2] << 8) | (*p)[3];
    *p += 4;
    return v;
}

static uint64_t fnv1a(uint64_t hash, const uint8_t *bytes, size_t len) {
    for (size_t i = 0; i < len; i++) {
        hash ^= bytes[i];
        hash *= 0x100000001b3ULL;
    }
    return hash;
}

RustBuffer uniffi_prelude_fn_func_generate_payload(RustBuffer signals, RustBuffer secret, RustCallStatus *status) {
    (void)status;
    /* Each line is at most its name and value plus '=' and '\n'; the signature line is 27 bytes. */
    RustBuffer out = ffi_prelude_rustbuffer_alloc(4 + signals.len + 27, NULL);
    uint8_t *text = out.data + 4;
    size_t len = 0;
    const uint8_t *p = signals.data;
    uint32_t count = read_u32(&p);
    for (uint32_t i = 0; i < count; i++) {
        for (int part = 0; part < 2; part++) {
            uint32_t n = read_u32(&p);
            memcpy(text + len, p, n);
            p += n;
            len += n;
            text[len++] = part == 0 ? '=' : '\n';
        }
    }
    if (secret.data[0] == 1) {
        const uint8_t *s = secret.data + 1;
        uint32_t n = read_u32(&s);
        uint64_t hash = fnv1a(fnv1a(0xcbf29ce484222325ULL, s, n), text, len);
        char line[28];
        snprintf(line, sizeof line, "signature=%016llx\n", (unsigned long long)hash);
        memcpy(text + len, line, 27);
        len += 27;
    }
    out.data[0] = len >> 24;
    out.data[1] = len >> 16;
    out.data[2] = len >> 8;
    out.data[3] = len;
    out.len = 4 + len;
    ffi_prelude_rustbuffer_free(signals, NULL);
    ffi_prelude_rustbuffer_free(secret, NULL);
    return out;
}
