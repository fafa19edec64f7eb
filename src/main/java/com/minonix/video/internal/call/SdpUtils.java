/*
 * Rewrites SDP text line by line to reorder codecs in an m= line and to add bitrate parameters to
 * fmtp lines. Each helper splits the text on CRLF, finds the codec's payload id from its first
 * matching a=rtpmap line, and edits or inserts lines using that id. The SDP is returned unchanged
 * when the codec or media line is not found. applyCodecPreferences chains these edits for a local
 * SDP.
 */
package com.minonix.video.internal.call;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdpUtils {

    /**
     * The method finds the codec's payload id and then either extends the codec's existing fmtp
     * line or inserts a new one. For example, VP8 at 96 with 1000 kbps adds
     * x-google-start-bitrate=1000 to a=fmtp:96.
     */
    public static String setFmtpBitrate(String codec, boolean isVideoCodec,
                                        String sdpDescription, int maxBitrateKbps) {
        String[] lines = sdpDescription.split("\r\n");

        // The codec name is matched case-sensitively. The (/\d+)+ part accepts a clock rate plus
        // an optional channel count, so "a=rtpmap:111 opus/48000/2" gives id 111.
        Pattern rtpmapLinePattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");

        // Find id for coded and rtpmap line index
        String codecId = null;
        int rtpmapLineIndex = 0;
        for(int i=0; i<lines.length; ++i) {
            Matcher matcher = rtpmapLinePattern.matcher(lines[i]);
            // Only the first rtpmap line for the codec is used.
            if (matcher.matches()) {
                codecId = matcher.group(1);
                rtpmapLineIndex = i;
                break;
            }
        }

        if (codecId == null) {
            return sdpDescription;
        }

        // This matches only an existing fmtp line with at least one key=number parameter; the new
        // parameter is appended after that line's contents.
        Pattern fmtpLinePattern = Pattern.compile("^a=fmtp:" + codecId + " \\w+=\\d+.*[\r]?$");
        boolean found = false;
        for(int i=0; i<lines.length; ++i) {
            Matcher matcher = fmtpLinePattern.matcher(lines[i]);
            if(matcher.matches()) {
                found = true;
                if(isVideoCodec) {
                    lines[i] += "; x-google-start-bitrate=" + maxBitrateKbps;
                } else {
                    // The audio limit is written in bits per second, so 32 kbps becomes
                    // maxaveragebitrate=32000.
                    lines[i] += "; maxaveragebitrate=" + maxBitrateKbps * 1000;
                }
                break;
            }
        }

        // The text is rebuilt with CRLF after every line, so the result ends in CRLF even if the
        // input did not. When no fmtp line was found, a new one is inserted right after the rtpmap
        // line.
        StringBuilder newSdpDescription = new StringBuilder();
        for(int i=0; i<lines.length; ++i) {
            newSdpDescription.append(lines[i]).append("\r\n");

            // Append new a=fmtp line if no such line exist.
            if (!found && i == rtpmapLineIndex) {
                String fmtpLine;
                if (isVideoCodec) {
                    fmtpLine = "a=fmtp:" + codecId + " x-google-start-bitrate=" + maxBitrateKbps;
                } else {
                    fmtpLine = "a=fmtp:" + codecId + " maxaveragebitrate=" + maxBitrateKbps * 1000;
                }
                newSdpDescription.append(fmtpLine).append("\r\n");
            }
        }
        return newSdpDescription.toString();
    }

    /**
     * Moves the codec's payload id to the front of the first m=audio or m=video line's payload
     * list and removes it from its old position.
     */
    public static String preferCodec(String sdpDescription, String codec, boolean isAudio) {
        String[] lines = sdpDescription.split("\r\n");

        Pattern rtpmapPattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");

        // Media description
        int mLineIndex = -1;
        String codecId = null;
        String prefix = isAudio ? "m=audio " : "m=video ";
        // Search for media description.
        for(int i=0; i<lines.length && (mLineIndex == -1 || codecId == null); ++i) {
            // The scan stops once both the m-line and a matching rtpmap id have been seen; the
            // rtpmap line can appear anywhere in the SDP.
            if (lines[i].startsWith(prefix)) {
                mLineIndex = i;
            } else {
                Matcher matcher = rtpmapPattern.matcher(lines[i]);
                if (matcher.matches()) {
                    codecId = matcher.group(1);
                }
            }
        }

        if (mLineIndex == -1) {
            return sdpDescription;
        }

        if (codecId == null) {
            return sdpDescription;
        }

        String fields[] = lines[mLineIndex].split(" ");
        // The m-line needs more than three fields to have a payload list. For example, "m=video 9
        // UDP/TLS/RTP/SAVPF 96 97 98" with codec 98 becomes "m=video 9 UDP/TLS/RTP/SAVPF 98 96
        // 97".
        if (fields.length > 3) {
            StringBuilder newLine = new StringBuilder();
            int index = 0;
            newLine.append(fields[index++]).append(" ");
            newLine.append(fields[index++]).append(" ");
            newLine.append(fields[index++]).append(" ");
            newLine.append(codecId);
            for (int j = 3; j < fields.length; ++j) {
                if (!fields[j].equals(codecId)) {
                    newLine.append(" ").append(fields[j]);
                }
            }
            lines[mLineIndex] = newLine.toString();
        }
        StringBuilder newSdpDescription = new StringBuilder();
        for (String line: lines) {
            newSdpDescription.append(line).append("\r\n");
        }
        return newSdpDescription.toString();
    }

    /**
     * Codecs are reordered before bitrates are set, and each step leaves the SDP unchanged when
     * its codec is absent. A limit of zero or less skips that step, and the one video limit is
     * applied to VP8, VP9 and H264 alike.
     */
    public static String applyCodecPreferences(String localSdp, boolean preferIsAC, boolean preferH264, int maxVideoBitrateKbps, int maxAudioBitrateKbps) {
        if (preferIsAC) {
            localSdp = preferCodec(localSdp, "ISAC", true);
        }

        if (preferH264) {
            localSdp = preferCodec(localSdp, "H264", false);
        }

        if (maxVideoBitrateKbps > 0) {
            String vp8 = "VP8";
            String vp9 = "VP9";
            String h264 = "H264";
            localSdp = SdpUtils.setFmtpBitrate(vp8, true, localSdp, maxVideoBitrateKbps);
            localSdp = SdpUtils.setFmtpBitrate(vp9, true, localSdp, maxVideoBitrateKbps);
            localSdp = SdpUtils.setFmtpBitrate(h264, true, localSdp, maxVideoBitrateKbps);
        }

        if (maxAudioBitrateKbps > 0) {
            String opus = "opus";
            localSdp = SdpUtils.setFmtpBitrate(opus, false, localSdp, maxAudioBitrateKbps);
        }

        return localSdp;
    }
}
