// Stand-in for the loader API's side marker.
package net.fabricmc.api;

public enum EnvType {
    CLIENT
}
