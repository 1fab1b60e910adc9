package io.github.talrolix.femto;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "io.github.sampledev.femto";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "stable";

  public static final int VERSION_CODE = 26093001;

  public static final String VERSION_NAME = "2026.09.30-1";

  /** Map tile host root. */
  public static final String MAP_TILE_HOST = "https://tiles.openfreemap.org";

  /** TileJSON URL of the terrain tile source. */
  public static final String MAP_TERRAIN_TILEJSON_URL = "https://tiles.mapterhorn.com/tilejson.json";

  /** Base URL for the fonts metadata. */
  public static final String FONTS_METADATA_BASE_URL = "https://fonts.google.com/";

  /** Weather API base URL. */
  public static final String WEATHER_BASE_URL = "https://api.met.no/";

  /** Geocoder base URL; empty in this build. */
  public static final String GEOCODER_BASE_URL = "";

  /** Geocoder API key; empty in this build. */
  public static final String GEOCODER_API_KEY = "";

  /** Base URL of the release update feed. */
  public static final String UPDATE_FEED_BASE_URL = "https://github.com/sampledev/femto-car-launcher/releases";

  /** Whether to check for a newer release. */
  public static final boolean UPDATE_CHECK_ENABLED = true;
}
