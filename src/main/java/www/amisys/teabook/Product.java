/*
 * One orderable item: the constructor sets its catalogue fields, while the cart quantity and
 * totals start at zero.
 */
package www.amisys.teabook;

public class Product {
    String ProductName;
    double ProductPrice;
    int ItemId;
    String Strpath;
    String OrderNo;

    int CartQuantity;
    double Total=0;
    double GrandTotal=0;

    public Product(String name, double price,int itemid,String strpath) {
        ProductName = name;
        ProductPrice = price;
        ItemId=itemid;
        Strpath=strpath;
    }

}
