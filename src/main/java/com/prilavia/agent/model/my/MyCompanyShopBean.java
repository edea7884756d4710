/*
 * Holds shop and company identifiers, names and contacts as strings. Each value has a counterpart
 * whose name starts with "set", and toString prints every field.
 */
package com.prilavia.agent.model.my;

public class MyCompanyShopBean {

    public String id;
    public String name;
    public String contactUserName;
    public String contactPhone;
    public String setContactUserName;
    public String setContactPhone;
    public String setId;
    public String setName;

    public String brokerCompanyId;
    public String areaId;
    public String businessAreaId;

    public String setAreaId;
    public String setBusinessAreaId;
    public String setBrokerCompanyId;


    /**
     * name, contactUserName, contactPhone and brokerCompanyId are wrapped in single quotes, while
     * the other fields are printed bare. A null field prints as null.
     */
    @Override
    public String toString() {
        return "MyCompanyShopBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", contactUserName='" + contactUserName + '\'' +
                ", contactPhone='" + contactPhone + '\'' +
                ", setContactUserName=" + setContactUserName +
                ", setContactPhone=" + setContactPhone +
                ", setId=" + setId +
                ", setName=" + setName +
                ", brokerCompanyId='" + brokerCompanyId + '\'' +
                ", areaId=" + areaId +
                ", businessAreaId=" + businessAreaId +
                ", setAreaId=" + setAreaId +
                ", setBusinessAreaId=" + setBusinessAreaId +
                ", setBrokerCompanyId=" + setBrokerCompanyId +
                '}';
    }
}
