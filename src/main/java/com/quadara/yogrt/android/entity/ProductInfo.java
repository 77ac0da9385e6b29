/*
 * A mutable bean for one purchasable product: its fields are filled through setters and read
 * through getters, and getType turns the stored payment-channel string into an integer code.
 */
package com.quadara.yogrt.android.entity;

public class ProductInfo {
        private String googleID;
        private String name;
        private String price;
        private String icon;
        private String country;
        private long timestamp;
        private int id;
        private String type;
        private int additiveCoin;
        private String appToken;



        private int coinType;

        public void setCoinType(int coinType){this.coinType = coinType;}
        public int getCoinType(){return coinType;}

        public ProductInfo(){
            super();
        }

        public void setAdditiveCoin(int additiveCoin){
            this.additiveCoin = additiveCoin;
        }

        public void setAppToken(String appToken){
            this.appToken = appToken;
        }

        public String getAppToken(){
           return appToken;
        }

        public void setName(String name){
            this.name = name;
        }
        public String getName(){
            return name;
        }
        /**
         * The Google product id is stored in the googleID field, so this getter and
         * setGoogleProductID always work as a pair.
         */
        public String getGoogleProductID(){
            return googleID;
        }
        public void setGoogleProductID(String googleProductID){
            googleID = googleProductID;

        }
        public String getIcon(){
            return icon;
        }
        public void setIcon(String icon){
            this.icon = icon;
        }
        /**
         * Compares type, case-sensitively, against fixed names: "google" gives 1, "sms" 2,
         * "mogplay" 3, "atm" 4, "bluepay" 5, "otc" 6, "netbank" 7, "codapay" 8 and "ycoins" 9. Any
         * other string, such as "Google", gives -1. A null type throws NullPointerException,
         * because equals is called on it.
         */
        public int getType(){
            return (type.equals("google"))?1:(type.equals("bluepay"))?5:(type.equals("sms"))?2:
                    (type.equals("mogplay"))?3:(type.equals("atm"))?4:(type.equals("otc"))? 6:
                            (type.equals("netbank"))? 7 : (type.equals("codapay")) ? 8 : (type.equals("ycoins")) ? 9 : -1;
        }
        public void setType(String type){
            this.type = type;
        }
        public void setCountry(String country){
            this.country =  country;
        }
        public String getCountry(){
            return country;
        }

        public void setTimestamp(long timestamp){
            this.timestamp = timestamp;
        }

        public int getAdditiveCoin(){
            return additiveCoin;
        }

        public int getId(){
            return id;
        }

        public String getPrice(){
            return price;
        }
    }
