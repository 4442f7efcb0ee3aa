package alberto.interajedrez.misclases;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
