/*
 * Two plain constants with no fields, compared by identity.
 */
package com.misarel.gsp.android.dc.model;

/**
 * 服务器节点：CN 国服，OVERSEA 海外
 */
public enum DcServerNode {
    CN,
    OVERSEA
}
