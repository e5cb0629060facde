package app.audio;

/**
 * Static file paths and noise-reduction settings shared between fragments.
 */
public class AudioParams {
    public static int stretchFactor = 100;

    // Входной файл
    public static String inputFile,
                            outputFile;
    public static int kindMode;

    public static float sdb, // Ограничение подавления, дБ
                nn,   // Фактор адаптации к шуму
                mn;   // Фактор подавления музыкального шума

}
