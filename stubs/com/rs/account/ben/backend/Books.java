/*
 * Part of the backend STAND-IN (see BackendStub.java): each user's bills and budgets, in memory, with the views
 * the app reads (month list per day, year list per month, statistics, period lists, paging, search, export, budget
 * progress). billType 1 = 收入 (income), 2 = 支出 (expense). Bills are grouped per user and day into a "daily bill"
 * whose id is the bills' dailyBillId. Sums go out as strings with two decimals ("12.50"); a bill's own amount keeps
 * the scale it was sent with. Weeks follow the app's own arithmetic (RRBillChartDetailsActivity.weekToDate): week w of
 * year y runs from the Monday that java.util.Calendar (weeks starting on Monday) gives for YEAR=y, WEEK_OF_YEAR=w, for
 * 7 days.
 * Callers hold BackendStub's lock.
 */
package com.rs.account.ben.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rs.account.ben.backend.BackendStub.Req;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.rs.account.ben.backend.BackendStub.fail;

final class Books {
    static final class Bill {
        long id, dailyId;
        int userId, type;
        String name, remarks, created, updated;
        BigDecimal amount;
        LocalDate date;
    }

    static final class Budget {
        long id;
        int userId, type;
        String period, name;
        BigDecimal amount;
    }

    private final Map<Long, Bill> bills = new LinkedHashMap<>();
    private final Map<String, Long> dayIds = new LinkedHashMap<>();   // userId|date -> daily bill id
    private final Map<Long, Budget> budgets = new LinkedHashMap<>();
    private long nextBill = 1, nextDay = 1, nextBudget = 1;

    void dropUser(int userId) {
        bills.values().removeIf(b -> b.userId == userId);
        budgets.values().removeIf(b -> b.userId == userId);
        dayIds.keySet().removeIf(k -> k.startsWith(userId + "|"));
    }

    // ------------------------------------------------------------------ helpers

    static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    static String typeName(int type) { return type == 1 ? "收入" : "支出"; }

    static String weekFlag(LocalDate d) { return "星期" + "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1); }

    private static LocalDate date(String s, String what) {
        try { return LocalDate.parse(s.trim()); } catch (RuntimeException e) { throw fail(what + "格式应为yyyy-MM-dd：" + s); }
    }

    private static YearMonth month(String s, String what) {
        try { return YearMonth.parse(s.trim()); } catch (RuntimeException e) { throw fail(what + "格式应为yyyy-MM：" + s); }
    }

    private static String blankToNull(String s) { return s == null || s.trim().isEmpty() ? null : s.trim(); }

    /** Monday of week w of year y, computed the way the app computes it. */
    static LocalDate weekStart(int year, int week) {
        Calendar c = mondayWeeks();
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.WEEK_OF_YEAR, week);
        return LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Now, in a Calendar whose weeks run Monday to Sunday, as the app's. */
    private static Calendar mondayWeeks() {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        return c;
    }

    private List<Bill> mine(int userId, Predicate<Bill> filter) {
        return bills.values().stream().filter(b -> b.userId == userId).filter(filter).collect(Collectors.toList());
    }

    private static BigDecimal sum(List<Bill> list, int type) {
        return list.stream().filter(b -> b.type == type).map(b -> b.amount).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static boolean within(Bill b, LocalDate from, LocalDate to) { return !b.date.isBefore(from) && !b.date.isAfter(to); }

    private static final Comparator<Bill> NEWEST_FIRST =
            Comparator.comparing((Bill b) -> b.date).thenComparingLong(b -> b.id).reversed();

    private static Map<String, Object> book(Bill b) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", b.id);
        m.put("dailyBillId", b.dailyId);
        m.put("userId", b.userId);
        m.put("billName", b.name);
        m.put("billAmount", b.amount.toPlainString());
        m.put("billDate", b.date.toString());
        m.put("billType", b.type);
        m.put("billTypeName", typeName(b.type));
        m.put("remarks", b.remarks);
        m.put("createTime", b.created);
        m.put("updateTime", b.updated);
        m.put("appSource", "ybjz");
        return m;
    }

    /** One day's header with its bills (newest first); label is the header's billDate. */
    private static Map<String, Object> day(List<Bill> dayBills, String label) {
        Bill first = dayBills.get(0);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", first.dailyId);
        m.put("userId", first.userId);
        m.put("appSource", "ybjz");
        m.put("billDate", label);
        m.put("weekFlag", weekFlag(first.date));
        m.put("incomeAmount", money(sum(dayBills, 1)));
        m.put("expenditureAmount", money(sum(dayBills, 2)));
        m.put("createTime", first.created);
        m.put("updateTime", first.updated);
        m.put("userAccountBooks", dayBills.stream().sorted(NEWEST_FIRST).map(Books::book).collect(Collectors.toList()));
        return m;
    }

    /** Groups bills per date, newest date first. */
    private static List<List<Bill>> perDay(List<Bill> list) {
        TreeMap<LocalDate, List<Bill>> days = new TreeMap<>(Comparator.reverseOrder());
        for (Bill b : list) days.computeIfAbsent(b.date, d -> new ArrayList<>()).add(b);
        return new ArrayList<>(days.values());
    }

    private static <T> List<T> pageOf(List<T> all, Req r, int defaultSize) {
        int num = Math.max(1, r.intParam("pageNum", 1)), size = Math.max(1, Math.min(500, r.intParam("pageSize", defaultSize)));
        long from = (long) (num - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    // ------------------------------------------------------------------ bills: changes

    /** Applies the JSON fields of a bill; a new bill (partial == false) needs all of them. */
    private Bill apply(Bill b, JsonObject o, boolean partial) {
        String name = Req.str(o, "billName");
        BigDecimal amount = Req.dec(o, "billAmount");
        Long type = Req.lng(o, "billType");
        String date = Req.str(o, "billDate");
        String remarks = Req.str(o, "remarks");
        if (!partial || name != null) {
            if (name == null || name.trim().isEmpty()) throw fail("账单类别不能为空");
            b.name = name.trim();
        }
        if (!partial || amount != null) {
            if (amount == null || amount.signum() <= 0) throw fail("输入金额必须大于0");
            if (amount.compareTo(new BigDecimal("100000000")) >= 0) throw fail("金额过大");
            b.amount = amount;
        }
        if (!partial || type != null) {
            if (type == null || (type != 1 && type != 2)) throw fail("账单类型错误（1收入，2支出）");
            b.type = type.intValue();
        }
        if (!partial || date != null) {
            if (date == null || date.trim().isEmpty()) throw fail("账单日期不能为空");
            b.date = date(date, "账单日期");
        }
        if (remarks != null || b.remarks == null) b.remarks = remarks == null ? "" : remarks;
        b.dailyId = dayIds.computeIfAbsent(b.userId + "|" + b.date, k -> nextDay++);
        b.updated = Accounts.now();
        return b;
    }

    private Bill newBill(int userId, JsonObject o) {
        Bill b = new Bill();
        b.userId = userId;
        b.created = Accounts.now();
        return apply(b, o, false);
    }

    Object create(int userId, JsonObject o) {
        Bill b = newBill(userId, o);
        b.id = nextBill++;
        bills.put(b.id, b);
        return null;
    }

    Object batchCreate(int userId, JsonObject o) {
        JsonElement list = o.get("userAccountBooks");
        if (list == null || !list.isJsonArray()) throw fail("userAccountBooks不能为空");
        List<Bill> made = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray()) {
            if (!e.isJsonObject()) throw fail("账单格式错误");
            made.add(newBill(userId, e.getAsJsonObject())); // all validated before any is kept
        }
        for (Bill b : made) {
            b.id = nextBill++;
            bills.put(b.id, b);
        }
        return null;
    }

    private Bill owned(int userId, Long id) {
        Bill b = id == null ? null : bills.get(id);
        if (b == null || b.userId != userId) throw fail("账单不存在");
        return b;
    }

    Object update(int userId, JsonObject o) {
        Bill b = owned(userId, Req.lng(o, "id"));
        Bill copy = new Bill();
        copy.id = b.id; copy.userId = b.userId; copy.created = b.created; copy.name = b.name; copy.amount = b.amount;
        copy.type = b.type; copy.date = b.date; copy.remarks = b.remarks;
        apply(copy, o, true); // validate on a copy so a bad field changes nothing
        bills.put(b.id, copy);
        return monthly(userId, YearMonth.from(copy.date).toString());
    }

    Object delete(int userId, long id) {
        bills.remove(owned(userId, id).id);
        return null;
    }

    Object deleteDay(int userId, long dailyId) {
        List<Bill> day = mine(userId, b -> b.dailyId == dailyId);
        if (day.isEmpty()) throw fail("账单不存在");
        day.forEach(b -> bills.remove(b.id));
        return null;
    }

    // ------------------------------------------------------------------ bills: views

    Object monthly(int userId, String monthParam) {
        if (blankToNull(monthParam) == null) throw fail("month不能为空");
        YearMonth ym = month(monthParam, "month");
        List<Bill> all = mine(userId, b -> true);
        List<Bill> list = all.stream().filter(b -> YearMonth.from(b.date).equals(ym)).collect(Collectors.toList());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("totalIncomeAmount", money(sum(list, 1)));
        m.put("totalExpenditureAmount", money(sum(list, 2)));
        m.put("lastMonth", all.stream().map(b -> YearMonth.from(b.date)).filter(x -> x.isBefore(ym))
                .max(Comparator.naturalOrder()).map(YearMonth::toString).orElse(""));
        m.put("nextMonth", all.stream().map(b -> YearMonth.from(b.date)).filter(x -> x.isAfter(ym))
                .min(Comparator.naturalOrder()).map(YearMonth::toString).orElse(""));
        m.put("dailyBillDetailList", perDay(list).stream()
                .map(d -> day(d, String.format("%02d月%02d日", d.get(0).date.getMonthValue(), d.get(0).date.getDayOfMonth())))
                .collect(Collectors.toList()));
        return m;
    }

    Object year(int userId, int year) {
        List<Bill> all = mine(userId, b -> true);
        List<Map<String, Object>> months = new ArrayList<>();
        BigDecimal in = BigDecimal.ZERO, out = BigDecimal.ZERO;
        for (int mo = 12; mo >= 1; mo--) {
            YearMonth ym = YearMonth.of(year, mo), prev = ym.minusMonths(1);
            List<Bill> list = all.stream().filter(b -> YearMonth.from(b.date).equals(ym)).collect(Collectors.toList());
            if (list.isEmpty()) continue;
            List<Bill> before = all.stream().filter(b -> YearMonth.from(b.date).equals(prev)).collect(Collectors.toList());
            BigDecimal i = sum(list, 1), o = sum(list, 2);
            in = in.add(i);
            out = out.add(o);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("month", mo + "月");
            m.put("incomeAmount", money(i));
            m.put("expenditureAmount", money(o));
            m.put("balance", money(i.subtract(o)));
            m.put("lastMonthBalance", money(sum(before, 1).subtract(sum(before, 2))));
            months.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("totalIncomeAmount", money(in));
        m.put("totalExpenditureAmount", money(out));
        m.put("totalBalance", money(in.subtract(out)));
        m.put("yearBillList", months);
        return m;
    }

    Object statistics(int userId, Req r) {
        LocalDate today = LocalDate.now();
        int year = r.intParam("year", today.getYear());
        int type = r.intParam("billType", 2);
        String name = blankToNull(r.param("billName"));
        List<String[]> points = new ArrayList<>(); // {label, start, end}
        String modeParam = blankToNull(r.param("statisticsMode"));
        if (modeParam == null && blankToNull(r.param("startDate")) != null && blankToNull(r.param("endDate")) != null) {
            LocalDate from = date(r.param("startDate"), "startDate"), to = date(r.param("endDate"), "endDate");
            if (from.isAfter(to) || ChronoUnit.DAYS.between(from, to) > 3660) throw fail("日期范围错误");
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) points.add(dayPoint(d));
        } else {
            int mode = r.intParam("statisticsMode", 3);
            if (mode == 1) {
                LocalDate start = weekStart(year, r.intParam("week", mondayWeeks().get(Calendar.WEEK_OF_YEAR)));
                for (int i = 0; i < 7; i++) points.add(dayPoint(start.plusDays(i)));
            } else if (mode == 2) {
                int mo = r.intParam("monthly", today.getMonthValue());
                if (mo < 1 || mo > 12) throw fail("monthly应为1-12");
                YearMonth ym = YearMonth.of(year, mo);
                for (int d = 1; d <= ym.lengthOfMonth(); d++) points.add(dayPoint(ym.atDay(d)));
            } else if (mode == 3) {
                for (int mo = 1; mo <= 12; mo++) {
                    YearMonth ym = YearMonth.of(year, mo);
                    points.add(new String[]{mo + "月", ym.atDay(1).toString(), ym.atEndOfMonth().toString()});
                }
            } else {
                throw fail("statisticsMode应为1、2或3");
            }
        }
        LocalDate from = LocalDate.parse(points.get(0)[1]), to = LocalDate.parse(points.get(points.size() - 1)[2]);
        List<Bill> list = mine(userId, b -> b.type == type && within(b, from, to) && (name == null || b.name.equals(name)));
        BigDecimal total = sum(list, type);
        List<Map<String, Object>> data = new ArrayList<>();
        for (String[] p : points) {
            LocalDate s = LocalDate.parse(p[1]), e = LocalDate.parse(p[2]);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("index", p[0]);
            m.put("indexStartDate", p[1]);
            m.put("indexEndDate", p[2]);
            m.put("statisticsAmount", money(sum(list.stream().filter(b -> within(b, s, e)).collect(Collectors.toList()), type)));
            data.add(m);
        }
        Map<String, BigDecimal> perName = new LinkedHashMap<>();
        for (Bill b : list) perName.merge(b.name, b.amount, BigDecimal::add);
        List<Map<String, Object>> types = perName.entrySet().stream()
                .sorted(Map.Entry.<String, BigDecimal>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .map(en -> {
                    BigDecimal ratio = total.signum() == 0 ? BigDecimal.ZERO : en.getValue().divide(total, 6, RoundingMode.HALF_UP);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("billName", en.getKey());
                    m.put("totalAmount", money(en.getValue()));
                    m.put("percentage", ratio.multiply(BigDecimal.valueOf(100)).setScale(1, RoundingMode.HALF_UP).toPlainString());
                    m.put("ratio", ratio.setScale(4, RoundingMode.HALF_UP).doubleValue());
                    return m;
                }).collect(Collectors.toList());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("totalAmount", money(total));
        m.put("averageAmount", money(total.divide(BigDecimal.valueOf(points.size()), 2, RoundingMode.HALF_UP)));
        m.put("billType", type);
        m.put("startDate", from.toString());
        m.put("endDate", to.toString());
        m.put("statisticsDataList", data);
        m.put("typeStatisticsList", types);
        return m;
    }

    private static String[] dayPoint(LocalDate d) {
        return new String[]{String.format("%02d-%02d", d.getMonthValue(), d.getDayOfMonth()), d.toString(), d.toString()};
    }

    /** Week, month and year lists from the first period with bills (of billName, if given) up to the current one. */
    Object dateLists(int userId, String billName) {
        String name = blankToNull(billName);
        List<Bill> list = mine(userId, b -> name == null || b.name.equals(name));
        LocalDate today = LocalDate.now();
        int y = today.getYear(), curWeek = mondayWeeks().get(Calendar.WEEK_OF_YEAR), curMonth = today.getMonthValue();
        int firstWeek = curWeek;
        for (int w = 1; w < curWeek; w++) {
            LocalDate s = weekStart(y, w);
            if (list.stream().anyMatch(b -> within(b, s, s.plusDays(6)))) { firstWeek = w; break; }
        }
        int firstMonth = list.stream().filter(b -> b.date.getYear() == y).mapToInt(b -> b.date.getMonthValue())
                .filter(mo -> mo < curMonth).min().orElse(curMonth);
        int firstYear = list.stream().mapToInt(b -> b.date.getYear()).filter(x -> x < y).min().orElse(y);
        List<Map<String, Object>> weeks = new ArrayList<>(), months = new ArrayList<>(), years = new ArrayList<>();
        for (int w = firstWeek; w <= curWeek; w++)
            weeks.add(period(w, w == curWeek ? "本周" : w == curWeek - 1 ? "上周" : "第" + w + "周", y));
        for (int mo = firstMonth; mo <= curMonth; mo++)
            months.add(period(mo, mo == curMonth ? "本月" : mo == curMonth - 1 ? "上月" : mo + "月", y));
        for (int x = firstYear; x <= y; x++)
            years.add(period(x, x == y ? "今年" : x == y - 1 ? "去年" : x + "年", x));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("weekList", weeks);
        m.put("monthList", months);
        m.put("yearList", years);
        return m;
    }

    private static Map<String, Object> period(int index, String name, int year) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("index", index);
        m.put("indexName", name);
        m.put("year", year);
        return m;
    }

    Object page(int userId, Req r) {
        String type = blankToNull(r.param("billType")), name = blankToNull(r.param("billName"));
        String start = blankToNull(r.param("startDate")), end = blankToNull(r.param("endDate"));
        LocalDate from = start == null ? LocalDate.MIN : date(start, "startDate"), to = end == null ? LocalDate.MAX : date(end, "endDate");
        int t = type == null ? 0 : r.intParam("billType", 0);
        List<Bill> list = mine(userId, b -> (t == 0 || b.type == t) && (name == null || b.name.equals(name)) && within(b, from, to));
        Comparator<Bill> order = "bill_amount".equals(r.param("sortField"))
                ? Comparator.comparing((Bill b) -> b.amount).reversed().thenComparing(NEWEST_FIRST)
                : NEWEST_FIRST;
        list.sort(order);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Bill b : pageOf(list, r, 10)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", b.id);
            m.put("billName", b.name);
            m.put("billAmount", b.amount);
            m.put("billDate", String.format("%d年%02d月%02d日", b.date.getYear(), b.date.getMonthValue(), b.date.getDayOfMonth()));
            m.put("billType", b.type);
            m.put("billTypeName", typeName(b.type));
            m.put("remarks", b.remarks);
            out.add(m);
        }
        return out;
    }

    /** Bills whose name or remarks contain likeName, grouped per day (newest first) and paged by day. */
    Object search(int userId, Req r) {
        String like = blankToNull(r.param("likeName"));
        if (like == null) return new ArrayList<>();
        List<Bill> list = mine(userId, b -> b.name.contains(like) || b.remarks.contains(like));
        return pageOf(perDay(list), r, 15).stream()
                .map(d -> day(d, String.format("%d年%02d月%02d日", d.get(0).date.getYear(), d.get(0).date.getMonthValue(), d.get(0).date.getDayOfMonth())))
                .collect(Collectors.toList());
    }

    Object export(int userId, Req r) {
        String start = blankToNull(r.param("startDate")), end = blankToNull(r.param("endDate"));
        if (start == null || end == null) throw fail("请选择导出的起止日期");
        LocalDate from = date(start, "startDate"), to = date(end, "endDate");
        if (from.isAfter(to)) throw fail("开始日期不能晚于结束日期");
        List<Bill> list = mine(userId, b -> within(b, from, to));
        list.sort(Comparator.comparing((Bill b) -> b.date).thenComparingLong(b -> b.id));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Bill b : list) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("billAmount", b.amount);
            m.put("billDate", b.date.toString());
            m.put("billName", b.name);
            m.put("billType", b.type);
            m.put("billTypeName", typeName(b.type));
            m.put("remarks", b.remarks);
            out.add(m);
        }
        return out;
    }

    // ------------------------------------------------------------------ budgets

    Object budgets(int userId, String periodParam) {
        if (blankToNull(periodParam) == null) throw fail("yearMonthPeriod不能为空");
        YearMonth ym = month(periodParam, "yearMonthPeriod");
        List<Bill> spent = mine(userId, b -> b.type == 2 && YearMonth.from(b.date).equals(ym));
        List<Map<String, Object>> out = new ArrayList<>();
        budgets.values().stream().filter(b -> b.userId == userId && b.period.equals(ym.toString()))
                .sorted(Comparator.comparingInt((Budget b) -> b.type).thenComparingLong(b -> b.id))
                .forEach(b -> {
                    BigDecimal expend = sum(spent.stream().filter(x -> b.type == 1 || x.name.equals(b.name)).collect(Collectors.toList()), 2);
                    BigDecimal balance = b.amount.subtract(expend);
                    BigDecimal ratio = b.amount.signum() == 0 || balance.signum() <= 0 ? BigDecimal.ZERO
                            : balance.divide(b.amount, 6, RoundingMode.HALF_UP);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", b.id);
                    m.put("budgetType", b.type);
                    m.put("budgetName", b.type == 1 ? "" : b.name);
                    m.put("budgetAmount", money(b.amount));
                    m.put("expendAmount", money(expend));
                    m.put("budgetBalanceAmount", money(balance));
                    m.put("budgetBalancePercentage", ratio.multiply(BigDecimal.valueOf(100)).setScale(1, RoundingMode.HALF_UP).toPlainString() + "%");
                    m.put("budgetBalanceRatio", ratio.setScale(4, RoundingMode.HALF_UP).doubleValue());
                    m.put("overspendingFlag", expend.compareTo(b.amount) > 0);
                    out.add(m);
                });
        return out;
    }

    private Budget validBudget(Budget b, JsonObject o, boolean isNew) {
        BigDecimal amount = Req.dec(o, "budgetAmount");
        if (amount == null || amount.signum() <= 0) throw fail("预算金额必须大于0");
        if (isNew) {
            Long type = Req.lng(o, "budgetType");
            if (type == null || (type != 1 && type != 2)) throw fail("预算类型错误（1月总预算，2分类预算）");
            b.type = type.intValue();
            String period = Req.str(o, "yearMonthPeriod");
            if (blankToNull(period) == null) throw fail("yearMonthPeriod不能为空");
            b.period = month(period, "yearMonthPeriod").toString();
        }
        String name = Req.str(o, "budgetName");
        if (b.type == 2 && (isNew || name != null)) {
            if (blankToNull(name) == null) throw fail("分类预算需要budgetName");
            b.name = name.trim();
        }
        for (Budget x : budgets.values()) {
            if (x.id != b.id && x.userId == b.userId && x.period.equals(b.period) && x.type == b.type
                    && (b.type == 1 || x.name.equals(b.name))) throw fail("该预算已存在");
        }
        b.amount = amount;
        return b;
    }

    Object createBudget(int userId, JsonObject o) {
        Budget b = new Budget();
        b.userId = userId;
        b.id = 0;
        validBudget(b, o, true);
        b.id = nextBudget++;
        budgets.put(b.id, b);
        raiseTotal(userId, b.period);
        return null;
    }

    /** A month total below the sum of that month's category budgets is raised to that sum. */
    private void raiseTotal(int userId, String period) {
        List<Budget> month = budgets.values().stream().filter(x -> x.userId == userId && x.period.equals(period))
                .collect(Collectors.toList());
        BigDecimal categories = month.stream().filter(x -> x.type == 2).map(x -> x.amount).reduce(BigDecimal.ZERO, BigDecimal::add);
        month.stream().filter(x -> x.type == 1 && x.amount.compareTo(categories) < 0).forEach(x -> x.amount = categories);
    }

    private Budget ownedBudget(int userId, Long id) {
        Budget b = id == null ? null : budgets.get(id);
        if (b == null || b.userId != userId) throw fail("预算不存在");
        return b;
    }

    Object updateBudget(int userId, JsonObject o) {
        Budget b = ownedBudget(userId, Req.lng(o, "id"));
        Budget copy = new Budget();
        copy.id = b.id; copy.userId = b.userId; copy.type = b.type; copy.period = b.period; copy.name = b.name;
        budgets.put(b.id, validBudget(copy, o, false));
        raiseTotal(userId, b.period);
        return null;
    }

    /** Deleting a month total also deletes that month's category budgets. */
    Object deleteBudget(int userId, long id) {
        Budget b = ownedBudget(userId, id);
        budgets.remove(id);
        if (b.type == 1) budgets.values().removeIf(x -> x.userId == userId && x.period.equals(b.period));
        return null;
    }
}
