/*
 * Holds the string constants used as the type field of signalling messages, the server reply
 * types, the error codes, and the protocol, codec, SDK version and port settings. Many alias
 * constants carry exactly the same string as a primary constant, so matching against either one
 * gives the same result. Every field is a static final compile-time constant, so Java copies its
 * value into each class that uses it, and changing a value requires recompiling those classes.
 */
package com.minonix.video.internal.live.model;

/**
 * 消息类型常量
 */
public class MessageType {

    /**
     * 远端 -> 平台：登录
     */
    public static final String LOGIN = "login";

    /**
     * 远端 -> 平台：创建房间号
     */
    public static final String OPEN = "open";

    /**
     * 远端 -> 平台：发起呼叫
     */
    public static final String CALL = "call";

    /**
     * 远端 <- 平台：收到呼叫
     */
    public static final String CALL_ACK = "call_ack";

    /**
     * 远端 <-> 平台：连接检测
     */
    public static final String CHECKOUT = "checkout";

    /**
     * 远端 <-> 平台：检测连接回复
     */
    public static final String ACK = "ack";

    /**
     * 客户端  ->  flume : 客户端打开视频通知
     */
    public static final String SEND_VIDEO_ACK = "send_video_ack";

    /**
     * 远端 -> 平台：心跳
     */
    public static final String HEARTBEAT = "hb";

    /**
     * Peer -> Self: 打开媒体，用于通话中增加新媒体
     */
    public static final String OPEN_MEDIA = "open_media";

    /**
     * Peer <- Self : 打开媒体回复，用于通话中增加新媒体，包括UDP通道的私钥等
     */
    public static final String OPEN_MEDIA_ACK = "open_media_ack";

    /**
     * Peer -> Self : 发起UDP探测
     */
    public static final String UDP_SEEK = "udp_seek";

    /**
     * Self -> Self : 上报统计数据
     */
    public static final String STATISTIC = "statistic";

    /**
     * Self -> Peer : 数据透传
     */
    public static final String PASSTHROUGH = "passthrough";

    /**
     * MC_CALL
     * 发送端发起Call tsid
     */
    public static final String MC_CALL = "mc_call";

    /**
     * MC_CHECK
     * 发送端发起Checkout tsid
     */
    public static final String MC_CHECK = "mc_check";

    /**
     * MC_CALL_ACK
     * 接收端回复
     */
    public static final String MC_CALL_ACK = "mc_call_ack";

    /**
     * MC_CHECK_ACK
     * LiveCloud报告tsid是否在线
     */
    public static final String MC_CHECK_ACK = "mc_check_ack";

    /**
     * MC_HANGUP
     * 接收端或者发送端报告tsid，挂断或者结束
     */
    public static final String MC_HANGUP = "mc_hangup";

    /**
     * 通知消息类
     */
    public static final String NOTICE = "notice";

    /**
     * Left without a description here, unlike most other types.
     */
    public static final String P2P = "p2p";

    /**
     * Self -> Server, Peer -> Server : 上报P2P质量
     */
    public static final String REPORT_P2P = "report_p2p";

    /**
     * Message type (fields type)
     */
    public static final String LOGIN_ALIAS = "login";

    /**
     * OPEN_ALIAS and the other aliases down to HANGUP_ALIAS have the same values as the matching
     * primary constants; for example OPEN_ALIAS and OPEN are both "open".
     */
    public static final String OPEN_ALIAS = "open";

    public static final String CALL_ALIAS = "call";

    public static final String CALL_ACK_ALIAS = "call_ack";

    public static final String CHECKOUT_ALIAS = "checkout";

    /**
     * Same value as HEARTBEAT_ACK, which is listed further down among the server replies.
     */
    public static final String HEARTBEAT_ACK_ALIAS = "hb_ack";

    public static final String OPEN_MEDIA_ALIAS = "open_media";

    public static final String OPEN_MEDIA_ACK_ALIAS = "open_media_ack";

    public static final String UDP_SEEK_ALIAS = "udp_seek";

    public static final String UDP_SEEK_ACK_ALIAS = "udp_seek_ack";

    public static final String STATISTIC_ALIAS = "statistic";

    public static final String PASSTHROUGH_ALIAS = "passthrough";

    public static final String MC_CALL_ALIAS = "mc_call";

    /**
     * Equal to HANGUP, which is listed further down.
     */
    public static final String HANGUP_ALIAS = "hangup";

    /**
     * 服务器回复
     */
    public static final String LOGIN_ACK = "login_ack";

    public static final String OPEN_ACK = "open_ack";

    public static final String CHECKOUT_ACK = "checkout_ack";

    public static final String HEARTBEAT_ACK = "hb_ack";

    /**
     * COMMAND_ALIAS and COMMAND are both "command".
     */
    public static final String COMMAND_ALIAS = "command";

    public static final String COMMAND = "command";

    public static final String PEER = "peer";

    public static final String HANGUP = "hangup";

    /**
     * Same value as UDP_SEEK_ACK_ALIAS above.
     */
    public static final String UDP_SEEK_ACK = "udp_seek_ack";

    /**
     * 错误码
     */
    public static final String DIFFERENT_ROOM = "different_room";

    public static final String ILLEGAL_BINDING = "illegal_binding";

    public static final String CALLEE_OFFLINE = "callee_offline";

    public static final String ROOM_OFFLINE = "room_offline";

    // 未登录
    public static final String NOT_LOGIN = "not_login";

    // 离线
    public static final String OFFLINE = "offline";

    /**
     * Grouped under the error codes, but it follows the "_ack" naming of the server replies rather
     * than an error name.
     */
    public static final String LOGIN_ACK_BODY = "login_ack_body";

    /**
     * OK
     */
    public static final String OK = "ok";

    /**
     * 当前协议版本号
     */
    public static final String PROTOCOL_VERSION = "1";

    /**
     * 当前支持的audio codecs
     */
    public static final String CODEC_AAC = "aac";
    public static final String CODEC_OPUS = "opus";
    /**
     * Evaluates to "opus;aac": semicolon-separated, with opus listed first.
     */
    public static final String AUDIO_CODECS = CODEC_OPUS+";"+CODEC_AAC;

    /**
     * 当前SDK版本号
     */
    public static final String SDK_VERSION = "1.2.0";

    /**
     * The only int constant here; all the others are strings.
     */
    public static final int DEFAULT_PORT = 6006;
}
