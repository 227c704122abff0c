/**
 * Pairs of resource paths matched by index: entry i of imagePaths is a PNG image, and entry i of
 * spritePaths is the sprite-data file with the same base name.
 */
interface FontAssets {
    String[] imagePaths = {
        "/numberFontEasy.png",
        "/numberFontMedium.png",
        "/numberFontHard.png",
        "/fontNumberLevel.png",
        "/smallfont.png",
        "/mediumfont.png",
        "/mediumfontyellow.png"
    };

    String[] spritePaths = {
        "/numberFontEasy.bsprite",
        "/numberFontMedium.bsprite",
        "/numberFontHard.bsprite",
        "/fontNumberLevel.bsprite",
        "/smallfont.bsprite",
        "/mediumfont.bsprite",
        "/mediumfontyellow.bsprite"
    };
}
