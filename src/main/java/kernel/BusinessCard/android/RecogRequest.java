package kernel.BusinessCard.android;

/**
 * One recognition request: the image file BuCardBean recognises.
 */
public class RecogRequest {
    public String filePath;
}
