/*
 * Network connection kinds the code tells apart: NO, WIFI, M2G, M3G, M4G and OTHER.
 */
package com.elvorix.net;

public enum NetworkType {
    NO, WIFI, M2G, M3G, M4G, OTHER
}
