/*
 * The constructor first splits the whole text into tokens. statement() then reads them from left
 * to right through pos, choosing a branch by the first keyword. Each grammar method consumes
 * tokens only through peek, accept and expect, and fills one SqlStatement, which is returned
 * wrapped in a ParsedQuery. The parameters counter carries across the whole statement. Every
 * syntax error is an SQLException built by unexpected from the token at pos.
 */
package ObteRa;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads one SQL statement by plain recursive descent:
 * SELECT columns | * | COUNT(*) FROM table [WHERE ...] [ORDER BY col [ASC|DESC], ...] [LIMIT n] [OFFSET n];
 * SELECT fn(values) [AS alias], ... without a table;
 * INSERT INTO table (cols) VALUES (values); UPDATE table SET col = value, ... [WHERE ...];
 * DELETE FROM table [WHERE ...]; EXEC | EXECUTE proc [@name =] value, ...; {call proc(value, ...)}.
 * WHERE holds comparisons (= != <> < > <= >= LIKE BEGINSWITH CONTAINS ENDSWITH, IN (...), IS [NOT] NULL)
 * joined by AND / OR, with parentheses. Names may be [bracketed] or "quoted"; each ? becomes a
 * parameter named @1, @2, ... in order.
 */
public class SqlParser {
  /**
   * accept compares a whole token's text. The tokenizer already gives <=, >=, <> and != as single
   * tokens, so their place in this list does not matter.
   */
  private static final String[] OPERATORS = {"=", "!=", "<>", "<=", ">=", "<", ">", "LIKE", "BEGINSWITH", "CONTAINS", "ENDSWITH"};

  /** kind: w word, q quoted name, s string, n number, ? parameter, @ variable, p punctuation, e end. */
  private record Token(char kind, String text) {}

  /**
   * peek returns this sentinel past the last token, so reads never index beyond the list. Callers
   * compare against it by identity.
   */
  private static final Token END = new Token('e', "");
  private final List<Token> tokens = new ArrayList<Token>();
  private int pos;
  private int parameters;

  public static ParsedQuery parse(String sql) throws SQLException {
    return new SqlParser(sql).statement();
  }

  private SqlParser(String sql) throws SQLException {
    int i = 0, n = sql.length();
    while (i < n) {
      char c = sql.charAt(i);
      int start = i++;
      if (Character.isWhitespace(c)) continue;
      // A word may go on with letters, digits and _. For a variable the @ is dropped, so "@id"
      // gives Token('@', "id").
      if (Character.isLetter(c) || c == '_' || c == '@') {
        while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_')) i++;
        tokens.add(c == '@' ? new Token('@', sql.substring(start + 1, i)) : new Token('w', sql.substring(start, i)));
      } else if (Character.isDigit(c) || c == '-' && i < n && Character.isDigit(sql.charAt(i))) {
        while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) i++;
        // A '-' starts a number only when a digit follows it directly, so "-5" is one token.
        // Digits and dots run together, so "3.5" is one token too.
        tokens.add(new Token('n', sql.substring(start, i)));
      } else if (c == '\'' || c == '"' || c == '[') {
        char close = c == '[' ? ']' : c;
        StringBuilder text = new StringBuilder();
        // A doubled closing character stands for one literal character. For 'it''s', the first '
        // of the pair is skipped by the i++ below and the second is appended, giving it's.
        for (; i < n && (sql.charAt(i) != close || i + 1 < n && sql.charAt(i + 1) == close); i++) {
          if (sql.charAt(i) == close) i++;
          text.append(sql.charAt(i));
        }
        // If the loop stopped at the end of the input, the quote was never closed. Otherwise i++
        // steps past the closing character. start is the zero-based index of the opening
        // character.
        if (i++ >= n) throw new SQLException("Syntax error: the " + c + " at position " + start + " is not closed.");
        // Only single quotes give a string value. Double quotes and brackets give names, so [Order
        // Date] is a name.
        tokens.add(new Token(c == '\'' ? 's' : 'q', text.toString()));
      } else {
        // On the last character, two is "" and no pair is formed.
        String two = i < n ? sql.substring(start, i + 1) : "";
        boolean pair = two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=");
        if (pair) i++;
        // ? gets its own kind so that value() can number it.
        tokens.add(new Token(c == '?' ? '?' : 'p', pair ? two : String.valueOf(c)));
      }
    }
  }

  private ParsedQuery statement() throws SQLException {
    SqlStatement s = new SqlStatement();
    if (accept("SELECT")) {
      select(s);
    } else if (accept("INSERT")) {
      s.kind = "INSERT";
      expect("INTO");
      s.tableName = name();
      expect("(");
      do s.columns.add(new SelectColumn(name(), null)); while (accept(","));
      expect(")");
      expect("VALUES");
      expect("(");
      do s.values.add(value()); while (accept(","));
      expect(")");
      // The column and value counts must match, so (a, b) VALUES (1) is rejected.
      if (s.columns.size() != s.values.size()) throw new SQLException("The INSERT names " + s.columns.size() + " columns but gives " + s.values.size() + " values.");
    } else if (accept("UPDATE")) {
      s.kind = "UPDATE";
      s.tableName = name();
      expect("SET");
      do {
        s.columns.add(new SelectColumn(name(), null));
        expect("=");
        s.values.add(value());
      } while (accept(","));
      where(s);
    } else if (accept("DELETE")) {
      s.kind = "DELETE";
      expect("FROM");
      s.tableName = name();
      where(s);
    } else if (accept("EXEC") || accept("EXECUTE")) {
      exec(s);
    } else if (accept("{")) {
      expect("CALL");
      exec(s);
      expect("}");
    } else {
      throw unexpected("SELECT, INSERT, UPDATE, DELETE or EXEC");
    }
    accept(";");
    // Any leftover token is an error, so "DELETE FROM t x" fails here on 'x'.
    if (peek() != END) throw unexpected("the end of the statement");
    return new ParsedQuery(s);
  }

  private void select(SqlStatement s) throws SQLException {
    s.kind = "SELECT";
    do {
      if (accept("*")) {
        s.columns.add(new SelectColumn("*", null));
        continue;
      }
      String name = name();
      // COUNT is special only when a "(" follows it, so a column named Count stays a plain column.
      boolean count = name.equalsIgnoreCase("COUNT") && accept("(");
      List<Operand> args = null;
      if (count) {
        expect("*");
        expect(")");
      } else if (accept("(")) {
        args = new ArrayList<Operand>();
        if (!accept(")")) {
          do args.add(value()); while (accept(","));
          expect(")");
        }
      }
      String alias = null;
      // An alias follows AS, or is any quoted name, or any word other than FROM. So "Name n" gives
      // alias n.
      if (accept("AS") || peek().kind == 'q' || peek().kind == 'w' && !peek().text.equalsIgnoreCase("FROM")) alias = name();
      SelectColumn column = count ? new DerivedColumn("COUNT(*)", alias) : args != null ? new FunctionColumn(name, alias) : new SelectColumn(name, alias);
      if (args != null) ((FunctionColumn) column).args.addAll(args);
      s.columns.add(column);
    } while (accept(","));
    // Only a list made up entirely of functions may leave out FROM, e.g. "SELECT NOW()". A "*" or
    // a plain column still requires FROM.
    if (!peek().text.equalsIgnoreCase("FROM") && s.columns.stream().allMatch(c -> c instanceof FunctionColumn)) return;
    expect("FROM");
    s.tableName = name();
    where(s);
    if (accept("ORDER")) {
      expect("BY");
      do {
        String name = name();
        // DESC is tried before ASC is consumed, so "col ASC" and a bare "col" both give Asc.
        s.orderBy.add(new OrderByColumn(name, accept("DESC") ? SortDirection.Desc : SortDirection.Asc));
        accept("ASC");
      } while (accept(","));
    }
    // LIMIT and OFFSET are read only in this order.
    if (accept("LIMIT")) s.limit = number();
    if (accept("OFFSET")) s.offset = number();
  }

  private void exec(SqlStatement s) throws SQLException {
    s.kind = "EXEC";
    s.tableName = name();
    boolean parens = accept("(");
    String next = peek().text;
    // There are no arguments when the next token is the end, ")", ";" or "}".
    if (peek() != END && !next.equals(")") && !next.equals(";") && !next.equals("}")) {
      do {
        String name = "";
        // For "EXEC p @id = 5, 'x'", argNames is ["id", ""] and values is [5, x].
        if (peek().kind == '@') {
          name = tokens.get(pos++).text;
          expect("=");
        }
        s.argNames.add(name);
        s.values.add(value());
      } while (accept(","));
    }
    if (parens) expect(")");
  }

  private void where(SqlStatement s) throws SQLException {
    if (accept("WHERE")) s.where = or();
  }

  /**
   * or() builds on and(), so AND binds tighter than OR. Chains group from the left: a OR b OR c
   * gives Or(Or(a, b), c).
   */
  private Condition or() throws SQLException {
    Condition c = and();
    while (accept("OR")) c = new LogicalCondition(LogicalCondition.Operator.Or, c, and());
    return c;
  }

  private Condition and() throws SQLException {
    Condition c = comparison();
    while (accept("AND")) c = new LogicalCondition(LogicalCondition.Operator.And, c, comparison());
    return c;
  }

  private Condition comparison() throws SQLException {
    if (accept("(")) {
      Condition c = or();
      expect(")");
      return c;
    }
    SelectColumn column = new SelectColumn(name(), null);
    if (accept("IS")) {
      // Both IS and IS NOT compare against the empty operand, which is the same value that the
      // NULL literal yields in value().
      String op = accept("NOT") ? "IS NOT" : "IS";
      expect("NULL");
      return new Comparison(op, column, new Operand("", false));
    }
    if (accept("IN")) {
      List<Operand> values = new ArrayList<Operand>();
      expect("(");
      do values.add(value()); while (accept(","));
      expect(")");
      return new Comparison("IN", column, new ValueList(values));
    }
    // Operators are matched without regard to case, so like and LIKE are the same.
    for (String op : OPERATORS) {
      if (accept(op)) return new Comparison(op, column, value());
    }
    throw unexpected("a comparison operator");
  }

  private Operand value() throws SQLException {
    Token t = peek();
    String word = t.kind == 'w' ? t.text.toUpperCase() : "";
    if (t.kind == '?') {
      pos++;
      // Parameters are numbered in reading order: "UPDATE t SET a = ? WHERE b = ?" gives @1 and
      // @2.
      return new Operand("@" + (++parameters), true);
    }
    if (t.kind == 's' || t.kind == 'n' || word.equals("TRUE") || word.equals("FALSE") || word.equals("NULL")) {
      pos++;
      // TRUE and FALSE become "true" and "false", NULL becomes "", and strings and numbers keep
      // their text without quotes.
      return new Operand(word.equals("NULL") ? "" : t.kind == 'w' ? t.text.toLowerCase() : t.text, false);
    }
    throw unexpected("a value");
  }

  private int number() throws SQLException {
    if (peek().kind != 'n') throw unexpected("a number");
    return Integer.parseInt(tokens.get(pos++).text);
  }

  private String name() throws SQLException {
    Token t = peek();
    if (t.kind != 'w' && t.kind != 'q') throw unexpected("a name");
    pos++;
    return t.text;
  }

  private Token peek() {
    return pos < tokens.size() ? tokens.get(pos) : END;
  }

  private boolean accept(String text) {
    Token t = peek();
    // Only words and punctuation match. A quoted name [SELECT] or a string 'FROM' is never taken
    // as a keyword.
    if ((t.kind == 'w' || t.kind == 'p') && t.text.equalsIgnoreCase(text)) {
      pos++;
      return true;
    }
    return false;
  }

  private void expect(String text) throws SQLException {
    if (!accept(text)) throw unexpected(text);
  }

  private SQLException unexpected(String expected) {
    Token t = peek();
    return new SQLException("Syntax error: expected " + expected + " but found " + (t == END ? "the end of the statement" : "'" + t.text + "'") + ".");
  }
}
