// Stand-in for NetEase NIM SDK (com.netease.nimlib.sdk.msg.model.IMMessage): an IM message.
package com.netease.nimlib.sdk.msg.model;

public interface IMMessage {
}
