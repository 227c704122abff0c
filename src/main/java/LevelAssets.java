/**
 * Three lists of three image names each, matched by index; unlike the other two lists, the header
 * names have no leading slash.
 */
interface LevelAssets {
    String[] backgroundPaths = {
        "/bgEasy.png",
        "/bgMedium.png",
        "/bgHard.png"
    };

    String[] gridPaths = {
        "/gridEasy.png",
        "/gridMedium.png",
        "/gridHard.png"
    };

    String[] headerNames = {
        "selectLevelHeaderEasy.png",
        "selectLevelHeaderMedium.png",
        "selectLevelHeaderHard.png"
    };
}
