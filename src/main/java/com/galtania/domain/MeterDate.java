/*
 * Plain holder for one stored meter reading: a row id, a time string, five Double measurements and
 * the did of the document that owns the reading.
 */
package com.galtania.domain;

public class MeterDate {
     private int id;
     private String time;
     /**
      * The measurements are boxed Doubles, so an unset one is null. FileActivity exports tem, dew
      * and bool with ℃, hum with %, and ou with ℉.
      */
     private Double tem;
     private Double hum;
     private Double dew;
     private Double bool;
     private Double ou;
     /**
      * FileActivity loads every reading that shares one did, so did groups readings into a file.
      */
     private int did;

     public MeterDate(){
          super();
     }
     /**
      * id and did stay at their default 0 here; setId and setDid can fill them afterwards.
      */
     public MeterDate( String time, Double tem, Double hum, Double dew, Double bool, Double ou) {
          super();
          this.time = time;
          this.tem = tem;
          this.hum = hum;
          this.dew = dew;
          this.bool = bool;
          this.ou = ou;
     }

     public MeterDate(int id, String time, Double tem, Double hum, Double dew, Double bool, Double ou, int did) {
          super();
          this.id = id;
          this.time = time;
          this.tem = tem;
          this.hum = hum;
          this.dew = dew;
          this.bool = bool;
          this.ou = ou;
          this.did = did;
     }

     public int getId() {
          return id;
     }

     public void setId(int id) {
          this.id = id;
     }

     public String getTime() {
          return time;
     }

     public void setTime(String time) {
          this.time = time;
     }

     public Double getTem() {
          return tem;
     }

     public void setTem(Double tem) {
          this.tem = tem;
     }

     public Double getHum() {
          return hum;
     }

     public void setHum(Double hum) {
          this.hum = hum;
     }

     public Double getDew() {
          return dew;
     }

     public void setDew(Double dew) {
          this.dew = dew;
     }

     public Double getBool() {
          return bool;
     }

     public void setBool(Double bool) {
          this.bool = bool;
     }

     public Double getOu() {
          return ou;
     }

     public void setOu(Double ou) {
          this.ou = ou;
     }

     public int getDid() {
          return did;
     }

     public void setDid(int did) {
          this.did = did;
     }
}
