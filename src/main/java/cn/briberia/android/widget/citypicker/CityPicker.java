/*
 * Shows three linked lists of provinces, cities and districts from a raw JSON resource, and
 * reports the chosen triple as one space-separated string. The constructor parses the whole
 * resource once into provinceList. setProvince swaps in that province's cities and calls setCity,
 * which swaps in that city's districts, so a choice at any level resets every level below it to
 * its first entry. The province, city and district fields always hold the current triple; every
 * click joins them and passes the result to the citypicker fragment, so that field has to point at
 * a fragment before the first tap.
 */
package cn.briberia.android.widget.citypicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.briberia.base.BaseFragment;
import cn.briberia.common.json.JSONParser;
import cn.briberia.qishi_lezhuang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * 省、市、区三列选择框。数据来自 res/raw/area.json：
 * [{"name":省,"city":[{"name":市,"district":[区,…]},…]},…]
 * 每次选择后把 "省 市 区" 交给 citypicker.onSelectedChange。
 */
public class CityPicker extends LinearLayout {

    /**
     * 接收选择结果的页面，打开选择框前由调用方设置
     */
    public BaseFragment citypicker;

    private ListView provinceView;
    private ListView cityView;
    private ListView districtView;

    //全部省份
    private List<Map> provinceList;
    //当前省份的城市
    private List<Map> cityList;
    //当前城市的区县
    private List<String> districtList;

    private String province;
    private String city;
    private String district;

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.citypicker, this);

        provinceView = (ListView) findViewById(R.id.province);
        cityView = (ListView) findViewById(R.id.city);
        districtView = (ListView) findViewById(R.id.district);

        //读取地区数据
        Scanner scanner = new Scanner(getResources().openRawResource(R.raw.area), "UTF-8");
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // resource as a single token.
        String content = scanner.useDelimiter("\\A").next();
        scanner.close();
        // Each element is a map with "name" and "city" keys; the rest of the class casts straight
        // to this shape.
        provinceList = new JSONParser().execute(content);

        List<String> names = new ArrayList<String>();
        for (Map map : provinceList) {
            names.add(map.get("name").toString());
        }
        provinceView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        // Selecting the first province while building fills the city and district lists and all
        // three fields before any click, without notifying citypicker.
        setProvince(0);

        //选择省份：刷新城市和区县
        provinceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setProvince(position);
                citypicker.onSelectedChange(province + " " + city + " " + district);
            }
        });

        //选择城市：刷新区县
        cityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setCity(position);
                citypicker.onSelectedChange(province + " " + city + " " + district);
            }
        });

        //选择区县
        districtView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the district changes here; province and city keep the values from earlier
                // clicks.
                district = districtList.get(position);
                citypicker.onSelectedChange(province + " " + city + " " + district);
            }
        });
    }

    /**
     * 选中省份，城市列表换成它的城市，并以第一个城市为当前城市
     */
    private void setProvince(int position) {
        Map map = provinceList.get(position);
        province = map.get("name").toString();
        // The list is replaced, so cityList always belongs to the current province, and setCity
        // indexes into it.
        cityList = (List<Map>) map.get("city");

        List<String> names = new ArrayList<String>();
        for (Map c : cityList) {
            names.add(c.get("name").toString());
        }
        cityView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
        // Example: tapping the third province sets province to its name, city to its first city
        // and district to that city's first district.
        setCity(0);
    }

    /**
     * 选中城市，区县列表换成它的区县，并以第一个区县为当前区县
     */
    private void setCity(int position) {
        Map map = cityList.get(position);
        city = map.get("name").toString();
        districtList = (List<String>) map.get("district");

        districtView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, districtList));
        // The first district becomes current, so the joined string is complete even before a
        // district is tapped.
        district = districtList.get(0);
    }
}
