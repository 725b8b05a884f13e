/*
 * A location column that carries a Geoaddress with address text, markers, zoom, longitude,
 * latitude and creator. Its getValue sends the whole Geoaddress as a fastjson JSON string instead
 * of a key value, or null when no address is set. Both classes are Parcelable: the column writes
 * the Column fields first and then the nested Geoaddress, and each constructor reads them back in
 * the same order.
 */
package com.evvirio.bpm.form.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

/**
 * 地址解析控件(对应地址解析/定位控件)
 */

public class GeoCodingColumn extends Column {

    private Geoaddress geoaddress;

    public void setGeoaddress(Geoaddress geoaddress) {
        this.geoaddress = geoaddress;
    }

    public Geoaddress getGeoaddress() {
        return geoaddress;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The Geoaddress is written as a nested Parcelable together with its class, so the reader
        // can rebuild it with Geoaddress's class loader; a null address reads back as null.
        dest.writeParcelable(this.geoaddress, 0);
    }

    /**
     * not the key value, actually send the geo location json data to server
     */
    @Override
    public String getValue() {
        // fastjson builds the JSON from the Geoaddress getters, so it carries address, markers,
        // zoom, lng, lat and creator.
        return geoaddress != null ? JSON.toJSONString(geoaddress) : null;
    }

    public GeoCodingColumn() {
    }

    protected GeoCodingColumn(Parcel in) {
        super(in);
        // readParcelable returns a general Parcelable here, hence the cast; the class loader lets
        // it find Geoaddress.
        this.geoaddress = (Geoaddress) in.readParcelable(Geoaddress.class.getClassLoader());
    }

    public static final Parcelable.Creator<GeoCodingColumn> CREATOR = new Parcelable.Creator<GeoCodingColumn>() {
        @Override
        public GeoCodingColumn createFromParcel(Parcel source) {
            return new GeoCodingColumn(source);
        }

        @Override
        public GeoCodingColumn[] newArray(int size) {
            return new GeoCodingColumn[size];
        }
    };


    /**
     * Plain holder for one resolved location; the coordinates are doubles that default to 0 until
     * set, so an unset point looks the same as 0,0.
     */
    public static class Geoaddress implements Parcelable {
        private String address;
        private String markers;
        private int zoom;
        private double lng;
        private double lat;
        private String creator;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setMarkers(String markers) {
            this.markers = markers;
        }

        public void setZoom(int zoom) {
            this.zoom = zoom;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setCreator(String creator) {
            this.creator = creator;
        }

        public String getAddress() {
            return address;
        }

        public String getMarkers() {
            return markers;
        }

        public int getZoom() {
            return zoom;
        }

        public double getLng() {
            return lng;
        }

        public double getLat() {
            return lat;
        }

        public String getCreator() {
            return creator;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.address);
            dest.writeString(this.markers);
            // zoom, lng and lat use their own typed writers, so the reader must call readInt,
            // readDouble and readDouble in this same order.
            dest.writeInt(this.zoom);
            dest.writeDouble(this.lng);
            dest.writeDouble(this.lat);
            dest.writeString(this.creator);
        }

        public Geoaddress() {
        }

        protected Geoaddress(Parcel in) {
            this.address = in.readString();
            this.markers = in.readString();
            this.zoom = in.readInt();
            this.lng = in.readDouble();
            this.lat = in.readDouble();
            this.creator = in.readString();
        }

        public static final Parcelable.Creator<Geoaddress> CREATOR = new Parcelable.Creator<Geoaddress>() {
            @Override
            public Geoaddress createFromParcel(Parcel source) {
                return new Geoaddress(source);
            }

            @Override
            public Geoaddress[] newArray(int size) {
                return new Geoaddress[size];
            }
        };
    }
}
