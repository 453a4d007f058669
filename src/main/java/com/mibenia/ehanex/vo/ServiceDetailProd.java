package com.mibenia.ehanex.vo;

/**
 * One product of the application being filled in (Service): a product line plus the photo the
 * member attached to it, which is sent as a file part beside the order.
 */
public class ServiceDetailProd extends UsageDetailProd {
    private static final long serialVersionUID = 1L;

    private String imgFileName;
    /**
     * The photo's bytes, held whole in memory; with imgFileName they make the file part sent
     * beside the order.
     */
    private byte[] imgStream;

    public String getImgFileName() {
        return imgFileName;
    }

    public void setImgFileName(String imgFileName) {
        this.imgFileName = imgFileName;
    }

    public byte[] getImgStream() {
        return imgStream;
    }

    public void setImgStream(byte[] imgStream) {
        this.imgStream = imgStream;
    }
}
