// Stand-in for the app's backend (see BackendServer): the records it keeps in memory and the base data it serves
// (regions, industries, tags, services, ad goods, prizes, VIP plans).
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class BackendData {

    /**
     * Fixed in code: every run serves these same few areas, industries, tags, services, goods,
     * prizes and VIP plans, and nothing changes them at run time.
     */
    static final String[][] AREAS = { // area_id, parent_id, area_name
            {"110000", "0", "北京市"}, {"110100", "110000", "北京市"}, {"110105", "110100", "朝阳区"}, {"110108", "110100", "海淀区"},
            {"330000", "0", "浙江省"}, {"330100", "330000", "杭州市"}, {"330102", "330100", "上城区"}, {"330106", "330100", "西湖区"},
            {"440000", "0", "广东省"}, {"440100", "440000", "广州市"}, {"440104", "440100", "越秀区"}, {"440106", "440100", "天河区"},
            {"440300", "440000", "深圳市"}, {"440304", "440300", "福田区"}, {"440305", "440300", "南山区"}};
    static final String[][] INDUSTRIES = { // industry_id, parent_id, industry_name
            {"1", "0", "餐饮美食"}, {"11", "1", "中餐"}, {"12", "1", "火锅"}, {"13", "1", "咖啡茶饮"},
            {"2", "0", "美容美发"}, {"21", "2", "美发"}, {"22", "2", "美甲"}, {"23", "2", "美容护肤"},
            {"3", "0", "教育培训"}, {"31", "3", "少儿英语"}, {"32", "3", "艺术培训"},
            {"4", "0", "生活服务"}, {"41", "4", "洗衣"}, {"42", "4", "家政"}};
    static final String[][] TAGS = { // tag_id, tag_name, tag_type, addtime
            {"1", "新店开业", "1", "1514736000"}, {"2", "限时优惠", "1", "1514736000"}, {"3", "会员专享", "1", "1514736000"},
            {"4", "节日活动", "1", "1514736000"}};
    static final String[][] SERVICES = {{"1", "免费WiFi"}, {"2", "停车位"}, {"3", "送货上门"}, {"4", "预约服务"}, {"5", "刷卡支付"}};
    static final String[][] GOODS = { // goods_id, goods_name, goods_price
            {"1", "首页推荐", "10.00"}, {"2", "朋友圈广告", "5.00"}, {"3", "小编推荐", "8.00"}};
    static final String[][] PRIZES = { // prize_id, prize_name, prize_money, prize_describe
            {"1", "电影票", "35.00", "全国影院通用，2D/3D场次均可兑换"}, {"2", "咖啡券", "20.00", "任意中杯咖啡一杯"},
            {"3", "话费充值", "50.00", "三网通用，到账后不可退换"}};
    static final String[][] VIPS = { // vip_id, vip_described, vip_price
            {"1", "月度会员", "30.00"}, {"2", "季度会员", "80.00"}, {"3", "年度会员", "298.00"}};

    static class User {
        String id, phone, storeId, imtoken, password = "", nickname = "", sex = "1", intro = "", avatar = "", skip = "u";
        String wxUnion = "", wxOpenid = "", unitPrice = "10.00", idState = "3", idName = "", idNumber = "", tradeDay = "";
        String storeName = "", industryId = "", areaId = "", address = "", details = "";
        boolean vip, wxBind;
        long vipEnd, idTime;
        int trades, staff; // staff: 0 the store's owner, 1 staff, 2 temporary staff
        double lat, lng;
        BigDecimal balance = new BigDecimal("0.00");
        List<String> idImgs = new ArrayList<>(), cart = new ArrayList<>();
        List<String[]> photos = new ArrayList<>();    // att_id, obj_url; the first one is the default
        List<String[]> services = new ArrayList<>();  // service_id, service_name
        List<String[]> customers = new ArrayList<>(); // user_id, nickname, phone_num, origin_describe, finishtime
    }

    static class Relation { // a asked b; status 0 asked, 1 accepted (until end), 2 refused
        String id, a, b, status = "0", reject = "";
        long time, end;
    }

    static class Order {
        String id, userId, price;
        List<String> advs = new ArrayList<>();
        Set<String> used = new HashSet<>(); // order_product_ids already published
        boolean paid;
        long time;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String[] row(String[][] table, String id) {
        for (String[] r : table) {
            if (r[0].equals(id)) return r;
        }
        return null;
    }

    static String name(String[][] table, String id) {
        String[] r = row(table, id);
        return r == null ? "" : r[2];
    }

    /** The area and its parents, top first. */
    static List<String[]> areaChain(String areaId) {
        List<String> ids = new ArrayList<>();
        List<String[]> chain = new ArrayList<>();
        for (String[] r = row(AREAS, areaId); r != null && !ids.contains(r[0]); r = row(AREAS, r[1])) {
            ids.add(r[0]);
            chain.add(0, r);
        }
        return chain;
    }

    static List<Object> areaTree(String parent, int depth) {
        List<Object> list = new ArrayList<>();
        for (String[] r : AREAS) {
            if (!r[1].equals(parent)) continue;
            StringBuilder full = new StringBuilder();
            for (String[] c : areaChain(r[0])) full.append(full.length() == 0 ? "" : ",").append(c[0]);
            Map<String, Object> m = map("depth", String.valueOf(depth), "area_code", r[0], "area_id", r[0], "parent_id", r[1],
                    "area_name", r[2], "addtime", "1514736000", "amap_code", r[0], "baidu_code", r[0], "full_id", full.toString());
            if (depth < 3) m.put("child", areaTree(r[0], depth + 1));
            list.add(m);
        }
        return list;
    }

    static List<Object> industryTree(String parent) {
        List<Object> list = new ArrayList<>();
        for (String[] r : INDUSTRIES) {
            if (!r[1].equals(parent)) continue;
            Map<String, Object> m = map("addtime", "1514736000", "industry_id", r[0], "parent_id", r[1], "industry_name", r[2],
                    "order", r[0], "status", "1", "is_show", "1");
            if (parent.equals("0")) m.put("child", industryTree(r[0]));
            list.add(m);
        }
        return list;
    }

    /** The table's rows as objects, column i under keys[i]. */
    static List<Object> rows(String[][] table, String... keys) {
        List<Object> list = new ArrayList<>();
        for (String[] r : table) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < keys.length; i++) m.put(keys[i], r[i]);
            list.add(m);
        }
        return list;
    }
}
