package org.velnora.dsa01;

public class BuildConfig {
  public static final boolean CHEAT_VERSION = false;
}
