/*
 * Binds a list of Product objects to order rows that show name, price, an editable quantity, a
 * line total and an image loaded from the product's Strpath. Quantity changes from the plus and
 * minus buttons or from typing write CartQuantity and Total straight into the Product. Each change
 * then recomputes GrandTotal over the whole list. Rows are recycled through a ListViewHolder kept
 * in the view tag, so every bind must reset text and listeners. Images are fetched by a separate
 * background task started on each bind.
 */
package www.amisys.teabook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class MyListAdapter extends  BaseAdapter{


    private Context context;
    public ArrayList<Product> listProducts;
    /**
     * Sum of the line totals of products with a positive quantity, refreshed after every quantity
     * change in any row.
     */
    public double GrandTotal=0;

    public MyListAdapter(Context context, ArrayList<Product> listProducts) {
        this.context = context;
        this.listProducts = listProducts;
    }

    @Override
    public int getCount() {
        return listProducts.size();
    }

    @Override
    public Product getItem(int position) {
        return listProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * When convertView is recycled, the holder comes from its tag instead of a new inflate. Every
     * field and listener is then rebound for this position, because a recycled row still holds the
     * previous product's values and handlers.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ListViewHolder listViewHolder;
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_layout_order, parent, false);

            listViewHolder = new ListViewHolder();
            listViewHolder.tvProductName = (TextView)convertView.findViewById(R.id.lbl1);
            listViewHolder.imgview1 = (ImageView)convertView.findViewById(R.id.imageView11);
            listViewHolder.tvPrice = (TextView)convertView.findViewById(R.id.lbl3);
            listViewHolder.edTextQuantity = (EditText)convertView.findViewById(R.id.txto1);
            listViewHolder.tvTotal = (TextView)convertView.findViewById(R.id.lbltotal5);
            listViewHolder.btnPlus = (Button)convertView.findViewById(R.id.btnplus);
            listViewHolder.btnMinus = (Button)convertView.findViewById(R.id.btnminus);
            convertView.setTag(listViewHolder);

        }else{
            listViewHolder = (ListViewHolder) convertView.getTag();
        }

        //get current Product
        Product mProduct = getItem(position);

        listViewHolder.tvProductName.setText(mProduct.ProductName);
        listViewHolder.imgview1 = (ImageView)convertView.findViewById(R.id.imageView11);
        listViewHolder.tvPrice.setText(""+mProduct.ProductPrice);
        // The old watcher is detached before setText so that filling in this product's quantity
        // does not fire the previous bind's watcher. That watcher captured another position and
        // would overwrite that product's quantity with this one.
        listViewHolder.edTextQuantity.removeTextChangedListener(listViewHolder.quantityWatcher);
        listViewHolder.edTextQuantity.setText(""+mProduct.CartQuantity);
        listViewHolder.tvTotal.setText(""+mProduct.Total);
        DownloadImageTask.showImage(listViewHolder.imgview1, mProduct.Strpath);

        // The new watcher is stored in the holder so the next bind of this row can remove it. Each
        // keystroke then runs updateQuantity1 for the position captured here.
        listViewHolder.edTextQuantity.addTextChangedListener(listViewHolder.quantityWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                updateQuantity1(position, listViewHolder.edTextQuantity,listViewHolder.tvTotal, 1);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {}
            @Override
            public void afterTextChanged(Editable arg0) {}
        });

        //Button Plus (+)
        listViewHolder.btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateQuantity(position,listViewHolder.edTextQuantity,listViewHolder.tvTotal, 1);
            }
        });

        //Button Minus (-)
        listViewHolder.btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateQuantity(position,listViewHolder.edTextQuantity,listViewHolder.tvTotal,-1);
            }
        });


        return convertView;
    }

    /**
     * Plus always adds one, and minus subtracts only while the quantity is above zero, so the
     * buttons never go below 0. Example: price 12.5 and quantity 2, after plus, give quantity 3
     * and total 37.5.
     */
    private void updateQuantity(int position,EditText edTextQuantity,TextView tvTotal, int number){

        Product mProduct = getItem(position);
        if(number > 0){
            mProduct.CartQuantity += 1;
        }else if(mProduct.CartQuantity > 0){
            mProduct.CartQuantity -= 1;
        }

        double total = mProduct.ProductPrice * mProduct.CartQuantity;
        mProduct.Total=total;
        // The row's watcher is attached, so this setText also runs updateQuantity1, which
        // re-parses the same number and recomputes the same totals.
        edTextQuantity.setText("" + mProduct.CartQuantity);
        tvTotal.setText(""+total);
        GrandTotal=Calculate_GrandTotal();
        // Only the product being changed receives the new grand total; other products keep
        // whatever value they last got.
        mProduct.GrandTotal=GrandTotal;
    }

    private void updateQuantity1(int position,EditText edTextQuantity,TextView tvTotal, int number){

        Product mProduct = getItem(position);
        String strqty = edTextQuantity.getText().toString();
        // An empty field counts as 0, so clearing the box sets the quantity to 0 and the line
        // total to 0.0.
        mProduct.CartQuantity = strqty.isEmpty() ? 0 : Integer.parseInt(strqty);
        double total = mProduct.ProductPrice * mProduct.CartQuantity;
        mProduct.Total=total;
        tvTotal.setText(""+total);
        GrandTotal=Calculate_GrandTotal();
        mProduct.GrandTotal=GrandTotal;
    }

    /**
     * Adds Total only for products whose CartQuantity is above zero. Example: lines with quantity
     * 3 and total 37.5, and quantity 0 and total 20, give 37.5.
     */
    public double Calculate_GrandTotal()
    {
        double  Grandtotal=0;
        int icnt=0;
        for(icnt=0;icnt <listProducts.size();icnt++)
        {
            if(listProducts.get(icnt).CartQuantity >0 ) {
                Grandtotal = Grandtotal +  listProducts.get(icnt).Total;
            }
        }
        return  Grandtotal;

    }

    /**
     * Declared static, so each task keeps only its ImageView and no reference to the adapter. One
     * task is started per bind of a row.
     */
    private static class DownloadImageTask extends AsyncTask<String,Void,Bitmap> {
        ImageView imageView;

        public DownloadImageTask(ImageView imageView){
            this.imageView = imageView;
        }

        static void showImage(ImageView imageView, String url){
            new DownloadImageTask(imageView).execute(url);
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urlOfImage = urls[0];
            Bitmap logo = null;
            try{
                InputStream is = new URL(urlOfImage).openStream();

                logo = BitmapFactory.decodeStream(is);
            }catch(Exception e){ // Catch the download exception
                e.printStackTrace();
            }
            return logo;
        }

        //after background process
        @Override
        protected void onPostExecute(Bitmap result){
            // Runs on the UI thread after the download; a null result sets no bitmap, leaving the
            // view empty.
            imageView.setImageBitmap(result);
        }
    }
}
