package com.mivivan.easyqrcode.Model;

/**
 * One stored scan, a row of SQLDB_Helper's "Savedlist" table. Image holds the local file of a
 * downloaded result ("" until then) and Image_URL the card image the events server named.
 */
public class QR_Data {
    private String id;
    private String save_type;
    private String Date_Time;
    private String Data;
    private String Image;
    private String Image_Type;
    private String Image_URL;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSave_type() {
        return save_type;
    }

    public void setSave_type(String save_type) {
        this.save_type = save_type;
    }

    public String getDate_Time() {
        return Date_Time;
    }

    public void setDate_Time(String date_Time) {
        Date_Time = date_Time;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getImage_Type() {
        return Image_Type;
    }

    public void setImage_Type(String image_Type) {
        Image_Type = image_Type;
    }

    public String getImage_URL() {
        return Image_URL;
    }

    public void setImage_URL(String image_URL) {
        Image_URL = image_URL;
    }
}
