/*
 * Holds a user's invoice details: category and type codes, title, tax and bank details, address
 * and contact phone. These are plain fields with getters and setters and no validation.
 */
package com.norvadex.idosuser.bean.invoice;

public class UserInvoiceInfoBean {
    private int  invoicecategory;  //发票类型
    private String  invoicetitle;    //抬头
    /**
     * A primitive int cannot be absent, so when no type applies (the personal case noted beside
     * it) it reads 0; the documented codes 01 and 02 are simply 1 and 2 as ints.
     */
    private int invoicetype; //01-个人普通发票，02-企业普通发票(个人时，该属性不存在)
    /**
     * These string details stay null until set, so a null here means the value was never provided.
     */
    private String  invoicetaxno; //纳税人资格
    private String invoicebank; //开户行
    private String invoiceaccount; //开户账号
    private String invoiceaddress; //地址
    private String  invoicecontact; //有效联系电话
    public int getInvoicecategory() {
        return invoicecategory;
    }

    public void setInvoicecategory(int invoicecategory) {
        this.invoicecategory = invoicecategory;
    }

    public String getInvoicetitle() {
        return invoicetitle;
    }

    public void setInvoicetitle(String invoicetitle) {
        this.invoicetitle = invoicetitle;
    }

    public int getInvoicetype() {
        return invoicetype;
    }

    public void setInvoicetype(int invoicetype) {
        this.invoicetype = invoicetype;
    }

    public String getInvoicetaxno() {
        return invoicetaxno;
    }

    public void setInvoicetaxno(String invoicetaxno) {
        this.invoicetaxno = invoicetaxno;
    }

    public String getInvoicebank() {
        return invoicebank;
    }

    public void setInvoicebank(String invoicebank) {
        this.invoicebank = invoicebank;
    }

    public String getInvoiceaccount() {
        return invoiceaccount;
    }

    public void setInvoiceaccount(String invoiceaccount) {
        this.invoiceaccount = invoiceaccount;
    }

    public String getInvoiceaddress() {
        return invoiceaddress;
    }

    public void setInvoiceaddress(String invoiceaddress) {
        this.invoiceaddress = invoiceaddress;
    }

    public String getInvoicecontact() {
        return invoicecontact;
    }

    public void setInvoicecontact(String invoicecontact) {
        this.invoicecontact = invoicecontact;
    }

}
