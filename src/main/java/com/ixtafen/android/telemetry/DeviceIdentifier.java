package com.ixtafen.android.telemetry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaDrm;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 设备唯一标识生成器。
 *
 * 该工具类负责收集并生成设备的唯一标识（用于区分不同安装/设备）。
 * 生成逻辑会按优先级尝试多种来源（DRM、AndroidId、AdvertisingId，以及最终随机 GUID），
 * 并在成功生成后将结果缓存以供后续快速读取。
 *
 * 方法支持同步与异步调用，并对可能的异常情况进行防护性处理。
 */
public final class DeviceIdentifier {

    /**
     * 私有构造函数，禁止实例化。
     */
    private DeviceIdentifier() {
        throw new AssertionError("Don't instance this!");
    }

    /**
     * 将字节数组以十六进制字符串形式展开。
     *
     * @param input 字节数组
     * @return 十六进制表示的字符串（小写、无间隔）
     */
    @NonNull
    private static String toHex(@NonNull byte[] input) {
        // Each byte becomes two lowercase hex digits. Negative bytes format by their unsigned
        // value, so -1 gives "ff".
        final StringBuilder sb = new StringBuilder(input.length * 2);
        for (byte b : input) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * 将字节数组先转成十六进制字符串，再解析为大整数并返回基于32进制（base32）表示。
     * 若不足32位会用0左侧补齐。用作生成固定长度的可读标识。
     *
     * @param input 字节数组
     * @return base32 表示的字符串（长度满足32）
     */
    private static String toBase32(@NonNull byte[] input) {
        final StringBuilder sb = new StringBuilder(input.length * 2);
        for (byte b : input) sb.append(String.format("%02x", b));
        // Parsing the hex as positive base 16 drops leading zero bytes, so the base-32 text can
        // come out shorter than the input implies.
        final BigInteger bi = new BigInteger(sb.toString(), 16);
        final String result = bi.toString(32);
        // A 20-byte input is 160 bits, which is at most 32 base-32 digits. So every 20-byte caller
        // gets exactly 32 characters.
        if (result.length() >= 32) return result;
        sb.setLength(0);
        sb.append(result);
        while (sb.length() < 32) sb.insert(0, '0');
        return sb.toString();
    }

    /**
     * 关闭 MediaDrm 资源，兼容不同 API 版本使用 close 或 release。
     *
     * @param drm 可能为 null 的 MediaDrm 实例
     */
    private static void closeDrm(@Nullable MediaDrm drm) {
        if (drm == null) return;
        // Failures while closing are swallowed, so the finally block in fetchDrmId cannot replace
        // its result with an exception.
        applyQuietly(value -> releaseDrm(drm, value), drm);
    }

    /**
     * 安全地调用回调函数，忽略回调过程中抛出的任何异常。
     *
     * @param callback 回调接口
     * @param value    回调值
     * @param <T>      回调值类型
     */
    private static <T> void applyQuietly(@NonNull ResultCallback<T> callback, @NonNull T value) {
        try {
            callback.apply(value);
        } catch (Throwable ignore) {
        }
    }

    /**
     * 获取缓存的 DeviceIdentifier，如果没有缓存则会尝试同步解析。
     * <p>
     * 注意：该方法可能在主线程抛出 IllegalStateException（当尝试在主线程解析时）。
     *
     * @param context Context
     * @return 生成的 Identifier（可能为伪随机/随机 GUID 回退值）
     */
    @WorkerThread
    @NonNull
    public static Identifier getIdentifier(@NonNull Context context) {
        // The cache has no lock. Concurrent first calls can each run the full resolution, and the
        // last one to finish stays cached.
        if (Identifier.cachedInstance != null) {
            return Identifier.cachedInstance;
        }
        return resolveIdentifier(context);
    }

    /**
     * 异步获取 Identifier。未缓存时回调在后台线程被调用。
     * <p>
     * 若已缓存，立即回调并不进行后台工作。
     *
     * @param context  Context
     * @param callback 回调接口
     */
    @AnyThread
    public static void getIdentifier(@NonNull Context context, @NonNull ResultCallback<Identifier> callback) {
        if (Identifier.cachedInstance != null) {
            // When a value is cached, the callback runs synchronously on the caller's thread, even
            // if that is the main thread.
            callback.apply(Identifier.cachedInstance);
            return;
        }
        // Background work holds only the application context, never the passed-in Activity or
        // other short-lived context.
        final Context appContext = context.getApplicationContext();
        try {
            Observable.fromCallable(() -> resolveIdentifierChecked(appContext))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new CallbackConsumer(callback));
        } catch (Throwable e) {
            // If setting up the Rx chain throws, resolution falls back to a plain new thread, so
            // the callback is still delivered off the main thread.
            new Thread(() -> resolveAndDeliver(callback, appContext)).start();
        }
    }

    /**
     * 内部：在后台线程中解析并回调结果。
     *
     * @param callback 回调
     * @param ctx      application context
     */
    private static void resolveAndDeliver(ResultCallback<Identifier> callback, Context ctx) {
        callback.apply(resolveIdentifier(ctx));
    }

    /**
     * 内部：包装 resolveIdentifier，使其可抛出受检异常以供 Observable 使用。
     *
     * @param ctx application context
     * @return 生成的 Identifier
     * @throws Exception 如果发生错误则抛出
     */
    private static Identifier resolveIdentifierChecked(Context ctx) throws Exception {
        return resolveIdentifier(ctx);
    }

    /**
     * 解析设备标识的主流程。顺序为：DRM -> AndroidId -> AdvertisingId -> 随机GUID（作为最终回退）。
     * <p>
     * 注意：此方法不允许在主线程调用（会抛出 IllegalStateException）。
     *
     * @param context Context
     * @return Identifier
     */
    @WorkerThread
    @NonNull
    private static Identifier resolveIdentifier(@NonNull Context context) {
        // Every source below may block, so this throws rather than running on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Don't run main thread!");
        }
        Identifier identifier;
        // Priority order is DRM, then Android id, then advertising id. The first non-null result
        // is cached and returned.
        if ((identifier = fetchDrmId()) != null) return identifier.cache();
        if ((identifier = fetchAndroidId(context)) != null) return identifier.cache();
        if ((identifier = fetchAdvertisingId(context)) != null) return identifier.cache();
        // This is the last resort and never returns null, so the method always yields an
        // Identifier.
        return loadOrCreateGuid(context).cache();
    }

    /**
     * 尝试通过 MediaDrm 获取设备唯一 id（使用 Widevine 的 deviceUniqueId）。
     *
     * @return Identifier 或 null（若无法获取）
     */
    @Nullable
    static Identifier fetchDrmId() {
        MediaDrm drm = null;
        try {
            // Fixed DRM scheme UUID. If the device does not support it, the constructor throws and
            // the catch returns null.
            final UUID uuid = new UUID(-1301668207276963122L, -6645017420763422227L);
            drm = new MediaDrm(uuid);
            final byte[] drmId = drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            // An empty property is treated as unavailable, so the next source is tried.
            if (drmId == null || drmId.length == 0) return null;
            // SHA-1 yields 20 bytes, giving a 32-character value. The raw field keeps the unhashed
            // id in hex.
            final byte[] drmK = DeviceIdentifier.sha1(drmId);
            final String id = toBase32(drmK);
            return new Identifier(Identifier.DEVICE, id, toHex(drmId));
        } catch (Throwable e) {
            // Any failure yields null, which sends resolution on to the next source.
            e.printStackTrace();
        } finally {
            // This runs on every path, including the early null return, so the DRM session is
            // always released.
            closeDrm(drm);
        }
        return null;
    }

    /**
     * 尝试获取 AndroidId，并用其生成 base32 表示，过滤掉已知无效值。
     *
     * @param context Context
     * @return Identifier 或 null
     */
    @SuppressLint("HardwareIds")
    static Identifier fetchAndroidId(@NonNull Context context) {
        try {
            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Only exactly 16 characters are accepted. The one listed constant is rejected, and
            // resolution moves to the next source.
            if (androidId == null || androidId.length() != 16 || "9774d56d682e549c".equals(androidId)) {
                return null;
            }
            // Sixteen hex digits are exactly 64 bits, so longValue keeps the whole id. Non-hex
            // input throws and returns null.
            final BigInteger bi = new BigInteger(androidId, 16);
            final long mid = bi.longValue();
            // The buffer is 8 id bytes plus 12 zero bytes, 20 in total, matching hashUuid, so the
            // value is 32 characters.
            final ByteBuffer buf = ByteBuffer.allocate(4 + 8 + 8).order(ByteOrder.BIG_ENDIAN)
                    .putLong(mid)
                    .putLong(0)
                    .putInt(0);
            final String id = DeviceIdentifier.toBase32(buf.array());
            return new Identifier(Identifier.ANDROID_ID, id, androidId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 尝试获取 Google Advertising Id（GAID）并生成 base32。若获取失败返回 null。
     *
     * @param context Context
     * @return Identifier 或 null
     */
    @Nullable
    static Identifier fetchAdvertisingId(@NonNull Context context) {
        try {
            final AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            final String advertisingId = idInfo.getId();
            // A null or malformed advertising id gives null, so resolution falls through to the
            // stored GUID.
            final UUID tmp = parseUuid(advertisingId);
            if (tmp == null || (tmp.getMostSignificantBits() == 0 && tmp.getLeastSignificantBits() == 0)) return null;
            // The source type is mixed in, so the same UUID gives different values for the
            // advertising and GUID sources.
            final String id = hashUuid(tmp, Identifier.AD);
            return new Identifier(Identifier.AD, id, advertisingId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从本地 preference 读取保存的 GUID，如果不存在则生成并保存。最终返回一个基于 GUID 的 Identifier（type = GUID）。
     *
     * @param context Context
     * @return Identifier
     */
    @NonNull
    static Identifier loadOrCreateGuid(@NonNull Context context) {
        final SharedPreferences parameters = context.getSharedPreferences("ew.general.parameters", Context.MODE_PRIVATE);
        final String key = "device.identifier";
        String deviceIdentifier = parameters.getString(key, null);
        // An unreadable stored value is treated as absent and overwritten with a new random UUID.
        UUID tmp = parseUuid(deviceIdentifier);
        if (tmp == null) {
            tmp = UUID.randomUUID();
            deviceIdentifier = tmp.toString();
            // apply() writes asynchronously. The new GUID is returned at once, before it is
            // persisted.
            parameters.edit().putString(key, deviceIdentifier).apply();
        }
        final String id = hashUuid(tmp, Identifier.GUID);
        return new Identifier(Identifier.GUID, id, deviceIdentifier);
    }

    /**
     * 释放 MediaDrm 资源的内部实现，API level 28 及以上使用 close()，否则使用 release()。
     * <p>
     * 注意：参数 man 在当前实现中未被使用。
     *
     * @param drm  MediaDrm 实例
     * @param man  未使用的参数
     */
    private static void releaseDrm(MediaDrm drm, MediaDrm man) {
        // API 28 and above use close(). Older levels use release().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            drm.close();
        } else {
            drm.release();
        }
    }

    /**
     * 对输入字节数组计算 SHA-1 摘要。若算法不可用抛出 RuntimeException。
     *
     * @param input 输入字节数组
     * @return SHA-1 摘要字节数组
     */
    @NonNull
    public static byte[] sha1(@NonNull byte[] input) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // The checked exception becomes unchecked, so callers never declare it.
            throw new RuntimeException(e.getMessage());
        }
        return digest.digest(input);
    }

    /**
     * 解析 UUID 字符串，解析失败时返回 null（不会抛出异常）。
     *
     * @param uuid UUID 字符串
     * @return UUID 或 null
     */
    @Nullable
    private static UUID parseUuid(@Nullable String uuid) {
        if (uuid == null) return null;
        try {
            // fromString throws on bad format. That case is mapped to null.
            return UUID.fromString(uuid);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * 将 UUID 转成 20 字节数组（16 字节 UUID + 4 字节 类型），然后返回 base32 表示。
     *
     * @param tmp  UUID
     * @param type Identifier 类型（用于区分来源）
     * @return base32 表示的标识字符串
     */
    private static String hashUuid(@NonNull UUID tmp, int type) {
        // The layout is 16 UUID bytes plus a 4-byte type, 20 bytes in total, which toBase32 turns
        // into exactly 32 characters.
        final ByteBuffer buf = ByteBuffer.allocate(8 + 8 + 4).order(ByteOrder.BIG_ENDIAN)
                .putLong(tmp.getMostSignificantBits())
                .putLong(tmp.getLeastSignificantBits())
                .putInt(type);
        return DeviceIdentifier.toBase32(buf.array());
    }

    /**
     * 结果回调接口。
     *
     * @param <T> 回调值类型
     */
    public interface ResultCallback<T> {
        /**
         * 回调执行函数。
         *
         * @param value 回调结果值
         */
        void apply(@NonNull T value);
    }

    /**
     * DeviceIdentifier 的结果描述对象（不可变）。
     * <p>
     * 字段说明：
     * - type: 标识类型，可取 {@link #DEVICE}、{@link #ANDROID_ID}、{@link #AD} 或 {@link #GUID}
     * - value: base32 编码的最终标识（适合用于 key）
     * - raw: 原始值（例如 AndroidId、AdId 或 UUID 字符串，用于日志/调试）
     */
    public static final class Identifier implements Parcelable {
        /**
         * These numbers are written to parcels and chosen by value. ANDROID_ID is 0, not part of a
         * 1-based run.
         */
        public static final int DEVICE = 1;
        public static final int ANDROID_ID = 0;
        public static final int AD = 2;
        public static final int GUID = 3;
        /**
         * 静态缓存的 Identifier，用于避免重复计算。
         */
        @Nullable
        private static Identifier cachedInstance = null;

        /**
         * 标识类型（参见类常量）。
         */
        public final int type;
        /**
         * base32 编码的标识（小写、定长）。
         */
        @NonNull
        public final String value;
        /**
         * 原始用于生成短标识的值（例如 AndroidId、AdId、或 UUID 字符串）。
         */
        @NonNull
        public final String raw;

        /**
         * 构造函数，用于创建 Identifier 实例。
         *
         * @param type  标识类型
         * @param value base32 编码的标识
         * @param raw   原始值
         */
        public Identifier(int type, @NonNull String value, @NonNull String raw) {
            this.type = type;
            this.value = value;
            this.raw = raw;
        }

        /**
         * 将当前实例缓存为静态变量并返回自身，便于链式调用。
         *
         * @return 当前 Identifier 实例
         */
        @NonNull
        private Identifier cache() {
            // Overwrites any earlier cached value. The most recent resolution wins.
            Identifier.cachedInstance = this;
            return this;
        }

        /**
         * 返回当前标识类型的字符串描述。
         *
         * @return 类型描述字符串
         */
        @NonNull
        public String describeType() {
            switch (type) {
                case DEVICE: {
                    return "Drm Id";
                }
                case ANDROID_ID: {
                    return "Android Id";
                }
                case AD: {
                    return "Android Ads Id";
                }
                case GUID: {
                    return "GUID";
                }
            }
            // Reached for any number outside the four constants, such as one read from a foreign
            // parcel.
            return "Unknown";
        }

        /**
         * 返回 Identifier 的调试字符串，包含 type、value 和 raw。
         *
         * @return Identifier 的字符串表示
         */
        @NonNull
        @Override
        public String toString() {
            return "Identifier{" +
                    "type=" + describeType() +
                    ", id='" + value + '\'' +
                    ", raw='" + raw + '\'' +
                    '}';
        }


        /**
         * 返回 Parcelable 的内容描述。
         *
         * @return 内容描述（始终为 0）
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * 将对象写入 Parcel。
         *
         * @param dest  目标 Parcel
         * @param flags 标志位
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the read order in Identifier(Parcel).
            dest.writeInt(this.type);
            dest.writeString(this.value);
            dest.writeString(this.raw);
        }

        /**
         * 从 Parcel 创建 Identifier 的构造函数。
         *
         * @param in 源 Parcel
         */
        Identifier(Parcel in) {
            // Read order mirrors writeToParcel: type, then value, then raw.
            this.type = in.readInt();
            this.value = in.readString();
            this.raw = in.readString();
        }

        /**
         * Parcelable 的创建器静态实例。
         */
        public static final Parcelable.Creator<Identifier> CREATOR = new Parcelable.Creator<Identifier>() {
            @Override
            public Identifier createFromParcel(Parcel source) {
                return new Identifier(source);
            }

            @Override
            public Identifier[] newArray(int size) {
                return new Identifier[size];
            }
        };
    }
}
