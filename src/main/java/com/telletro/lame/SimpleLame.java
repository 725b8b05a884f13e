package com.telletro.lame;

/**
 * 集成的 Mp3Lame 的javaAPI <br>
 * @describe `integrated by Mp3Lame's javaApis which can be useful in the `audio` related Android Native Modular`
 */
public class SimpleLame {


    /**
     * 初始化 Lame 编码器
     *
     * @param inSampleRate     输入的音频流采样率
     * @param outChannel       输出音频通道 1：单声道，2：立体声
     * @param outSampleRate    输出音频采样率
     * @param outBitrate       输出音频比特率 每秒的数据量，数值越大，音质越好，文件也越大
     *                         范围参考
     *                         8 kbps         仅限电话和AM收音机的质量
     *                         16 kbps         FM半收音机的质量
     *                         24 kbps         FM收音机的质量
     *                         32 kbps         调幅的质量
     *                         40 kbps         一般电台的质量
     *                         64 kbps         低质量音乐的质量
     *                         80 kbps         更好的质量的音乐，但不是CD品质
     *                         96 kbps         适用于一些古典，而一些打击乐器，如钢琴会听到这比特率的差异
     *                         112 kbps         CD音质
     *                         128 kbps         最为流行的MP3文件的比特率
     * @param quality 质量  0=最好并且非常慢 9=最坏但是快
     */
    public static native void init(int inSampleRate, int outChannel, int
            outSampleRate, int outBitrate, int quality);

    /**
     * 初始化 Lame 编码器（默认质量）
     *
     * @param inSampleRate  输入的音频流采样率
     * @param outChannel    输出音频通道 1：单声道，2：立体声
     * @param outSampleRate 输出音频采样率
     * @param outBitrate    输出音频比特率 每秒的数据量，数值越大，音质越好，文件也越大
     */
    public static void init(int inSampleRate, int outChannel, int
            outSampleRate, int outBitrate) {
        // Quality 7 is the default, between 0 (best, slowest) and 9 (worst, fastest).
        init(inSampleRate, outChannel, outSampleRate, outBitrate, 7);
    }

    /**
     * 编码  pcm 转换为 mp3
     *
     * @param bufferLeft  输入流数据（左轨）
     * @param bufferRight 输入流数据（右轨）
     * @param samples     每一个通道读取的采样数
     * @param mp3buf      转换后的mp3 byte数组 建议长度=输入流长度*1.25 + 7200
     * @return byte数组长度
     */
    public static native int encode(short[] bufferLeft, short[] bufferRight,
                                    int samples, byte[] mp3buf);

    /**
     * 关闭，清空缓存区
     *
     * @param mp3buf 接收剩余mp3数据的byte数组
     * @return byte数组长度
     */
    public static native int flush(byte[] mp3buf);

    /**
     * 释放
     */
    public static native void close();
}
