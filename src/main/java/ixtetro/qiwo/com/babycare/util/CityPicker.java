/*
 * Drives a two-screen area picker from the static AREAS table on a ListView owned by the caller.
 * initProvince fills the list with one Cityinfo per table row, whose id is the row index as text;
 * clicking a province that has cities starts the second screen with that index. A click on a
 * province without cities, or on any city, goes to pick, which broadcasts the names and asks the
 * application to close the picker screens. Each screen reuses the same ListView, so every show
 * call replaces both its adapter and its click listener.
 */
package ixtetro.qiwo.com.babycare.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.ixtetro.Activity_Details_Area2;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-step area picker over a ListView. initProvince() lists the provinces; picking one opens
 * Activity_Details_Area2 with its index as int extra "item", whose initCity(item) lists its
 * cities. Picking a city broadcasts CommonM.BROADCAST_ACTION_GET_CITY with "province" and
 * "area" and closes the picker screens.
 */
public class CityPicker {

    /** Province, then its main cities (for the municipalities: districts), comma separated. */
    private static final String[][] AREAS = {
            {"北京", "东城区,西城区,朝阳区,海淀区,丰台区,石景山区,通州区,顺义区,昌平区,大兴区,房山区,门头沟区,怀柔区,平谷区,密云区,延庆区"},
            {"天津", "和平区,河西区,南开区,河东区,河北区,红桥区,滨海新区,东丽区,西青区,津南区,北辰区,武清区,宝坻区,静海区,宁河区,蓟州区"},
            {"上海", "黄浦区,徐汇区,长宁区,静安区,普陀区,虹口区,杨浦区,浦东新区,闵行区,宝山区,嘉定区,金山区,松江区,青浦区,奉贤区,崇明区"},
            {"重庆", "渝中区,江北区,南岸区,沙坪坝区,九龙坡区,大渡口区,渝北区,巴南区,北碚区,万州区,涪陵区,永川区,合川区,江津区"},
            {"河北", "石家庄,唐山,秦皇岛,邯郸,邢台,保定,张家口,承德,沧州,廊坊,衡水"},
            {"山西", "太原,大同,阳泉,长治,晋城,朔州,晋中,运城,忻州,临汾,吕梁"},
            {"内蒙古", "呼和浩特,包头,乌海,赤峰,通辽,鄂尔多斯,呼伦贝尔,巴彦淖尔,乌兰察布,兴安盟,锡林郭勒盟,阿拉善盟"},
            {"辽宁", "沈阳,大连,鞍山,抚顺,本溪,丹东,锦州,营口,阜新,辽阳,盘锦,铁岭,朝阳,葫芦岛"},
            {"吉林", "长春,吉林,四平,辽源,通化,白山,松原,白城,延边"},
            {"黑龙江", "哈尔滨,齐齐哈尔,鸡西,鹤岗,双鸭山,大庆,伊春,佳木斯,七台河,牡丹江,黑河,绥化,大兴安岭"},
            {"江苏", "南京,无锡,徐州,常州,苏州,南通,连云港,淮安,盐城,扬州,镇江,泰州,宿迁"},
            {"浙江", "杭州,宁波,温州,嘉兴,湖州,绍兴,金华,衢州,舟山,台州,丽水"},
            {"安徽", "合肥,芜湖,蚌埠,淮南,马鞍山,淮北,铜陵,安庆,黄山,滁州,阜阳,宿州,六安,亳州,池州,宣城"},
            {"福建", "福州,厦门,莆田,三明,泉州,漳州,南平,龙岩,宁德"},
            {"江西", "南昌,景德镇,萍乡,九江,新余,鹰潭,赣州,吉安,宜春,抚州,上饶"},
            {"山东", "济南,青岛,淄博,枣庄,东营,烟台,潍坊,济宁,泰安,威海,日照,临沂,德州,聊城,滨州,菏泽"},
            {"河南", "郑州,开封,洛阳,平顶山,安阳,鹤壁,新乡,焦作,濮阳,许昌,漯河,三门峡,南阳,商丘,信阳,周口,驻马店,济源"},
            {"湖北", "武汉,黄石,十堰,宜昌,襄阳,鄂州,荆门,孝感,荆州,黄冈,咸宁,随州,恩施"},
            {"湖南", "长沙,株洲,湘潭,衡阳,邵阳,岳阳,常德,张家界,益阳,郴州,永州,怀化,娄底,湘西"},
            {"广东", "广州,韶关,深圳,珠海,汕头,佛山,江门,湛江,茂名,肇庆,惠州,梅州,汕尾,河源,阳江,清远,东莞,中山,潮州,揭阳,云浮"},
            {"广西", "南宁,柳州,桂林,梧州,北海,防城港,钦州,贵港,玉林,百色,贺州,河池,来宾,崇左"},
            {"海南", "海口,三亚,三沙,儋州"},
            {"四川", "成都,自贡,攀枝花,泸州,德阳,绵阳,广元,遂宁,内江,乐山,南充,眉山,宜宾,广安,达州,雅安,巴中,资阳,阿坝,甘孜,凉山"},
            {"贵州", "贵阳,六盘水,遵义,安顺,毕节,铜仁,黔西南,黔东南,黔南"},
            {"云南", "昆明,曲靖,玉溪,保山,昭通,丽江,普洱,临沧,楚雄,红河,文山,西双版纳,大理,德宏,怒江,迪庆"},
            {"西藏", "拉萨,日喀则,昌都,林芝,山南,那曲,阿里"},
            {"陕西", "西安,铜川,宝鸡,咸阳,渭南,延安,汉中,榆林,安康,商洛"},
            {"甘肃", "兰州,嘉峪关,金昌,白银,天水,武威,张掖,平凉,酒泉,庆阳,定西,陇南,临夏,甘南"},
            {"青海", "西宁,海东,海北,黄南,海南,果洛,玉树,海西"},
            {"宁夏", "银川,石嘴山,吴忠,固原,中卫"},
            {"新疆", "乌鲁木齐,克拉玛依,吐鲁番,哈密,昌吉,博尔塔拉,巴音郭楞,阿克苏,克孜勒苏,喀什,和田,伊犁,塔城,阿勒泰,石河子"},
            {"台湾", "台北,新北,桃园,台中,台南,高雄,基隆,新竹,嘉义"},
            {"香港", "香港岛,九龙,新界"},
            {"澳门", "澳门半岛,氹仔,路环"},
    };

    private final Activity activity;
    private final ListView listView;

    /**
     * The activity is the adapter context, starts the city screen and sends the result broadcast.
     */
    public CityPicker(Activity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    /** Lists the provinces; a pick opens the city list of that province. */
    public void initProvince() {
        // A list position equals its AREAS index, which is what the click handler hands on as
        // "item".
        final List<Cityinfo> provinces = new ArrayList<Cityinfo>();
        for (int i = 0; i < AREAS.length; i++) {
            provinces.add(new Cityinfo(String.valueOf(i), AREAS[i][0]));
        }
        show(provinces, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getCities rebuilds the city list only to test whether it is empty; with the
                // table as shown every row has cities, so a click starts the second screen.
                if (getCities(position).isEmpty()) {
                    // With a null area the broadcast carries "area" as a null String extra.
                    pick(provinces.get(position).getCity_name(), null);
                } else {
                    // The index is put as an int extra, so the receiving screen has to read it as
                    // an int.
                    activity.startActivity(new Intent(activity, Activity_Details_Area2.class).putExtra("item", position));
                }
            }
        });
    }

    /** Lists the cities of the province at index item; a pick ends the picker. */
    public void initCity(final int item) {
        // An out-of-range index such as -1 leaves the list untouched instead of throwing
        // ArrayIndexOutOfBoundsException.
        if (item < 0 || item >= AREAS.length) {
            return;
        }
        // Final so the click listener can index it by the clicked position.
        final List<Cityinfo> cities = getCities(item);
        show(cities, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The province name comes from the table, not the list: item 4 and position 1 give
                // ("河北", "唐山").
                pick(AREAS[item][0], cities.get(position).getCity_name());
            }
        });
    }

    /**
     * Splits the comma list into entries with ids "province_index", e.g. "4_1" for 唐山; a row with
     * fewer than two cells or an empty city string gives an empty list.
     */
    private static List<Cityinfo> getCities(int province) {
        List<Cityinfo> cities = new ArrayList<Cityinfo>();
        if (AREAS[province].length < 2 || AREAS[province][1].length() == 0) {
            return cities;
        }
        // split drops trailing empty strings, so a trailing comma adds no entry, but ",," inside
        // the list would add an empty name.
        String[] names = AREAS[province][1].split(",");
        for (int i = 0; i < names.length; i++) {
            cities.add(new Cityinfo(province + "_" + i, names[i]));
        }
        return cities;
    }

    private void show(List<Cityinfo> items, AdapterView.OnItemClickListener onPick) {
        // simple_list_item_1 shows each Cityinfo through toString, which returns its city_name.
        listView.setAdapter(new ArrayAdapter<Cityinfo>(activity, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(onPick);
    }

    /** Hands the chosen area to the profile screen and closes the picker screens. */
    private void pick(String province, String area) {
        // The two names travel as String extras of the broadcast; area is null when a province was
        // picked directly.
        Intent intent = new Intent(CommonM.BROADCAST_ACTION_GET_CITY);
        intent.putExtra("province", province);
        intent.putExtra("area", area);
        activity.sendBroadcast(intent);
        // Runs after sendBroadcast, so the result is already queued before the picker screens are
        // closed.
        BHALDApplication.destructionCityActivity();
    }
}
